/*
 * Block kinds; each ordinal indexes BlockSprite's image-name table, so both orders must stay
 * aligned.
 */
package com.alvifen.buttonsgamelivymaddiefans.game;

enum BLOCK_TYPE {
	BT_blue,
	BT_green,
	BT_orange,
	BT_pink,
	BT_purp,
	BT_red,
	BT_yellow,
	BT_bomb,
	BT_lightning,
	BT_minus5,
	BT_ice,
	BT_plus5,
	BT_arrow,
	BT_minus10,
	BT_invisible,
	BT_plus10,
	BT_lock,
	BT_clock,
	BT_rolling,
	
	BT_none
}
