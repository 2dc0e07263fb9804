/*
 * An item for sale, with its id, name and price held in public fields.
 */
package com.sysato.game.sdk;
/**
 * 游戏道具
 *
 */
public class PayItem {

	public int item_id;

	public String name;

	public int price;

	public PayItem(int itemId, String name, int price) {
		this.item_id = itemId;
		this.name = name;
		this.price = price;
	}
}
