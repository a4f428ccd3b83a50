/*
 * Holds a product's id, name, text, price, image URL and local image path, buy link, bookmark data
 * and its recommended weeks. The fields are set only reflectively from the server's JSON and then
 * read through getters.
 */
package com.zennovel.dto;

import java.util.List;

/**
 * A product as the server sends it. status (bookmarked) and isAddToTask start at 0 like
 * TaskDTO's Byte fields, since Commodity unboxes them when parceled.
 */
public class CommodityDTO {
	private long commodityId;
	private String name;
	private String description;
	private float price;
	private String imageUrl;
	private String buyLink;
	/**
	 * Starts at 0 rather than null, so a product whose JSON lacks the key still unboxes without a
	 * NullPointerException.
	 */
	private Byte status = 0;
	private String imageLocalPath;
	private Byte isAddToTask = 0;
	private String bookmarkTime;
	/** The weeks the product is recommended for. */
	private List<CommodityWeekDTO> commodityWeekDTOList;

	public long getCommodityId() {
		return commodityId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public float getPrice() {
		return price;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getBuyLink() {
		return buyLink;
	}

	public Byte getStatus() {
		return status;
	}

	public String getImageLocalPath() {
		return imageLocalPath;
	}

	public Byte getIsAddToTask() {
		return isAddToTask;
	}

	public String getBookmarkTime() {
		return bookmarkTime;
	}

	public List<CommodityWeekDTO> getCommodityWeekDTOList() {
		return commodityWeekDTOList;
	}
}
