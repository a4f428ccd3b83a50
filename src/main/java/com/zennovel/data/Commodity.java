/*
 * A product record that Android components can pass to each other as a Parcelable. It holds
 * catalog fields, two Byte flags, a local image path, a bookmark time and an optional list of
 * CommodityWeek entries. writeToParcel writes every field in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two methods
 * must change together. The week list is written as a list of Parcelables and rebuilt with
 * CommodityWeek's class loader.
 */
package com.zennovel.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Commodity implements Parcelable{

	private Long commodityId;
	private String name;
	private String description;
	private float price;
	private String imageUrl;
	private String buyLink;
	/**
	 * isBookmarked and isAddToTask start at 0, so a Commodity made with the empty constructor can
	 * be written without setting them; a constructor may still pass null.
	 */
	private Byte isBookmarked = 0;
	private List<CommodityWeek> commodityWeekList;
	private String bookmarkTime;
	
	private String imageLocalPath;
	private Byte isAddToTask=0;
	
	public Commodity()
	{
		
	}
	
	
	/**
	 * Rebuilds an instance from data written by writeToParcel, with the parcel positioned at the
	 * start of that data.
	 */
	public Commodity(Parcel source) {
		readFromParcel(source);
	}


	/**
	 * Leaves commodityWeekList null; the constructor below also takes the list.
	 */
	public Commodity(Long commodityId, String name, String description,
			float price, String imageUrl, String buyLink, Byte isBookmarked,String imageLocalPath,Byte isAddToTask,String bookmarkTime) {
		super();
		this.commodityId = commodityId;
		this.name = name;
		this.description = description;
		this.price = price;
		this.imageUrl = imageUrl;
		this.buyLink = buyLink;
		this.isBookmarked = isBookmarked;
		this.imageLocalPath = imageLocalPath;
		this.isAddToTask = isAddToTask;
		this.bookmarkTime = bookmarkTime;
	}

	public Commodity(Long commodityId, String name, String description,
			float price, String imageUrl, String buyLink, Byte isBookmarked,String imageLocalPath,Byte isAddToTask,String bookmarkTime,
			List<CommodityWeek> commodityWeekList) {
		super();
		this.commodityId = commodityId;
		this.name = name;
		this.description = description;
		this.price = price;
		this.imageUrl = imageUrl;
		this.buyLink = buyLink;
		this.isBookmarked = isBookmarked;
		this.imageLocalPath = imageLocalPath;
		this.isAddToTask = isAddToTask;
		this.bookmarkTime = bookmarkTime;
		this.commodityWeekList = commodityWeekList;
	}
	
	

	public String getBookmarkTime() {
		return bookmarkTime;
	}


	public void setBookmarkTime(String bookmarkTime) {
		this.bookmarkTime = bookmarkTime;
	}


	public Long getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(Long commodityId) {
		this.commodityId = commodityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBuyLink() {
		return buyLink;
	}

	public void setBuyLink(String buyLink) {
		this.buyLink = buyLink;
	}

	public Byte getIsBookmarked() {
		return isBookmarked;
	}

	public void setIsBookmarked(Byte isBookmarked) {
		this.isBookmarked = isBookmarked;
	}

	public List<CommodityWeek> getCommodityWeekList() {
		return commodityWeekList;
	}

	public void setCommodityWeekList(List<CommodityWeek> commodityWeekList) {
		this.commodityWeekList = commodityWeekList;
	}
	public String getImageLocalPath() {
		return imageLocalPath;
	}


	public void setImageLocalPath(String imageLocalPath) {
		this.imageLocalPath = imageLocalPath;
	}


	public Byte isAddToTask() {
		return isAddToTask;
	}


	public void setAddToTask(Byte isAddToTask) {
		this.isAddToTask = isAddToTask;
	}
	


	@Override
	public int describeContents() {
		return 0;
	}


	/**
	 * Reads fields in exactly the order writeToParcel wrote them, because a Parcel keeps no field
	 * names and one mismatch shifts every later value. readArrayList needs CommodityWeek's class
	 * loader to find that class's CREATOR for each element.
	 */
	private void readFromParcel(Parcel in)
	{
		commodityId = in.readLong();
		name = in.readString();
		description = in.readString();
		price = in.readFloat();
		imageUrl = in.readString();
		buyLink = in.readString();
		isBookmarked = in.readByte();
		commodityWeekList = in.readArrayList(CommodityWeek.class.getClassLoader());
		imageLocalPath = in.readString();
		isAddToTask = in.readByte();
		bookmarkTime = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeLong and writeByte take primitives, so commodityId, isBookmarked and isAddToTask
		// are unboxed here and must be non-null, or this throws NullPointerException.
		dest.writeLong(commodityId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeFloat(price);
		dest.writeString(imageUrl);
		dest.writeString(buyLink);
		dest.writeByte(isBookmarked);
		// Each element is written with its class name followed by its own parcel data; a null list
		// is written as a marker that reads back as null.
		dest.writeList(commodityWeekList);
		dest.writeString(imageLocalPath);
		dest.writeByte(isAddToTask);
		dest.writeString(bookmarkTime);
	}

	/**
	 * Android looks up this public static field by name when unparceling, for example from Task's
	 * readParcelable.
	 */
	public final static Parcelable.Creator<Commodity> CREATOR = new Parcelable.Creator<Commodity>() {

		@Override
		public Commodity[] newArray(int size) {
			return new Commodity[size];
		}
		
		@Override
		public Commodity createFromParcel(Parcel source) {
			return new Commodity(source);
		}
	};


}
