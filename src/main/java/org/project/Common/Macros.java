package org.project.Common;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * The layers place everything on a 320x480 logical screen; these helpers map it onto the real
 * window and change screens.
 */
public class Macros {
	public static CGSize m_szLogical = CGSize.make(320, 480);
	public static CGSize m_szWindow;
	/** The logical centre, for POSITION_NODE. */
	public static CGPoint m_ptCenter;
	private static float m_fScaleX, m_fScaleY;

	/**
	 * Needs the director attached to its view, which gives the window size.
	 */
	public static void INIT_SIZE_SCALE() {
		m_szWindow = CCDirector.sharedDirector().winSize();
		// Each axis scales on its own, so the aspect is not kept. A 320x470 window gives X 1.0 and
		// Y 470/480 ≈ 0.979.
		m_fScaleX = m_szWindow.width / m_szLogical.width;
		m_fScaleY = m_szWindow.height / m_szLogical.height;
		// Logical, since POSITION_NODE scales it again: (160, 240).
		m_ptCenter = CGPoint.ccp(m_szLogical.width / 2, m_szLogical.height / 2);
	}

	public static float LOGICAL_TO_REAL_X(float x) {
		return x * m_fScaleX;
	}

	public static float LOGICAL_TO_REAL_Y(float y) {
		return y * m_fScaleY;
	}

	/** Scales a node so that 320x480 art fills the window. */
	public static void CORRECT_SCALE(CCNode node) {
		node.setScaleX(m_fScaleX);
		node.setScaleY(m_fScaleY);
	}

	/**
	 * x and y are logical. In a 320x470 window, y 240 lands at 235 px.
	 */
	public static void POSITION_NODE(CCNode node, float x, float y) {
		node.setPosition(LOGICAL_TO_REAL_X(x), LOGICAL_TO_REAL_Y(y));
	}

	public static void LOCATE_NODE(CCNode node, float x, float y) {
		POSITION_NODE(node, x, y);
		CORRECT_SCALE(node);
	}

	public static void LOCATE_NODE(CCNode parent, CCNode node, float x, float y) {
		LOCATE_NODE(node, x, y);
		parent.addChild(node);
	}

	public static void LOCATE_NODE_CENTER(CCNode node) {
		LOCATE_NODE(node, m_ptCenter.x, m_ptCenter.y);
	}

	public static void LOCATE_NODE_CENTER(CCNode parent, CCNode node) {
		LOCATE_NODE(parent, node, m_ptCenter.x, m_ptCenter.y);
	}

	public static CCLabel MAKE_LABEL(String text, String font, float size, ccColor3B color) {
		CCLabel label = CCLabel.makeLabel(text, font, size);
		label.setColor(color);
		return label;
	}

	private static CCScene sceneWith(CCLayer layer) {
		CCScene scene = CCScene.node();
		scene.addChild(layer);
		return scene;
	}

	/** Shows the layer on top of the running one, which comes back with POP_LAYER. */
	public static void PUSH_LAYER(CCLayer layer) {
		// The running scene is kept underneath. Each push needs exactly one POP_LAYER.
		CCDirector.sharedDirector().pushScene(sceneWith(layer));
	}

	public static void POP_LAYER() {
		CCDirector.sharedDirector().popScene();
	}

	public static void REPLACE_LAYER_WITH_FADE(CCLayer oldLayer, CCLayer layer, float duration, ccColor3B color) {
		// Unlike PUSH_LAYER, nothing remains to pop back to. While the fade runs, the new layer is
		// not yet the running scene's child.
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(duration, sceneWith(layer), color));
	}
}
