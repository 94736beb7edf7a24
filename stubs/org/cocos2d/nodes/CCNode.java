package org.cocos2d.nodes;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Stand-in for the cocos2d-android engine, which no registry here serves and whose renderer needs
 * OpenGL: a node of the scene tree. It draws nothing, but keeps everything that the game reads:
 * children in z order, position, anchor, scale, visibility, size, actions and scheduled methods.
 * The director steps the nodes of the running scene only, so actions and schedules set up before
 * a node is shown start once it is; onEnter and onExit come from the director's scene changes.
 */
public class CCNode {
	protected CCNode parent;
	protected final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private int zOrder;
	private int tag;
	protected CGPoint position = CGPoint.ccp(0, 0);
	protected CGPoint anchorPoint = CGPoint.ccp(0, 0);
	protected CGSize contentSize = CGSize.make(0, 0);
	protected float scaleX = 1, scaleY = 1;
	protected boolean visible = true;
	private final ArrayList<CCAction> actions = new ArrayList<CCAction>();
	private final LinkedHashMap<String, Method> timers = new LinkedHashMap<String, Method>();

	public void addChild(CCNode child) {
		addChild(child, 0);
	}

	public void addChild(CCNode child, int z) {
		int i = children.size();
		while (i > 0 && children.get(i - 1).zOrder > z)
			i--;
		child.zOrder = z;
		child.parent = this;
		children.add(i, child);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (!children.remove(child))
			return;
		// Unlike the engine, a removed running child gets no onExit.
		if (cleanup)
			child.cleanup();
		child.parent = null;
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent != null)
			parent.removeChild(this, cleanup);
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public void onEnter() {
		for (CCNode child : new ArrayList<CCNode>(children))
			child.onEnter();
	}

	public void onExit() {
		for (CCNode child : new ArrayList<CCNode>(children))
			child.onExit();
	}

	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode child : new ArrayList<CCNode>(children))
			child.cleanup();
	}

	public void setPosition(float x, float y) {
		position = CGPoint.ccp(x, y);
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public CGPoint getPosition() {
		return CGPoint.ccp(position.x, position.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint = CGPoint.ccp(x, y);
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setTag(int t) {
		tag = t;
	}

	public int getTag() {
		return tag;
	}

	public void setContentSize(CGSize s) {
		contentSize = CGSize.make(s.width, s.height);
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	/** The node's rectangle in its parent's space. */
	public CGRect getBoundingBox() {
		float w = contentSize.width * scaleX, h = contentSize.height * scaleY;
		return CGRect.make(position.x - anchorPoint.x * w, position.y - anchorPoint.y * h, w, h);
	}

	/** Turns a point of the window into this node's own space, through its parents. */
	public CGPoint convertToNodeSpace(CGPoint p) {
		if (parent != null)
			p = parent.convertToNodeSpace(p);
		return CGPoint.ccp((p.x - position.x) / scaleX + anchorPoint.x * contentSize.width,
			(p.y - position.y) / scaleY + anchorPoint.y * contentSize.height);
	}

	/** The topmost visible, enabled menu item under a point of the window, or null. */
	public CCMenuItem menuItemAt(CGPoint p) {
		for (int i = children.size() - 1; visible && i >= 0; i--) {
			CCMenuItem item = children.get(i).menuItemAt(p);
			if (item != null)
				return item;
		}
		return null;
	}

	public void runAction(CCAction action) {
		actions.add(action);
		action.start(this);
	}

	public void stopAllActions() {
		for (CCAction action : actions)
			action.stop();
		actions.clear();
	}

	/** Calls the public method name(float dt) every frame until it is unscheduled. */
	public void schedule(String name) {
		if (!timers.containsKey(name)) {
			try {
				timers.put(name, getClass().getMethod(name, float.class));
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public void unschedule(String name) {
		timers.remove(name);
	}

	public void unscheduleAllSelectors() {
		timers.clear();
	}

	/** One frame: the node's scheduled methods, its actions, then its children. */
	void tick(float dt) {
		for (Map.Entry<String, Method> timer : new ArrayList<Map.Entry<String, Method>>(timers.entrySet())) {
			if (timers.get(timer.getKey()) == timer.getValue())
				invoke(this, timer.getValue(), dt);
		}
		for (CCAction action : new ArrayList<CCAction>(actions)) {
			if (actions.contains(action) && action.step(dt) >= 0)
				actions.remove(action);
		}
		for (CCNode child : new ArrayList<CCNode>(children)) {
			if (child.parent == this)
				child.tick(dt);
		}
	}

	/**
	 * Calls target's public method of that name with one argument, or with none when arg is null,
	 * private classes included. What the method throws comes out unchecked.
	 */
	public static void invoke(Object target, String name, Object arg) {
		try {
			invoke(target, arg == null ? target.getClass().getMethod(name) : target.getClass().getMethod(name, Object.class), arg);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static void invoke(Object target, Method m, Object arg) {
		try {
			m.setAccessible(true);
			if (arg == null)
				m.invoke(target);
			else
				m.invoke(target, arg);
		} catch (java.lang.reflect.InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
