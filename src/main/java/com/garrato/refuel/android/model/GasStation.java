/*
 * Holds one fuel station parsed from server JSON: name, address, coordinates, rating, oil prices
 * keyed by grade string, and lists of store images, coupons and fixed discounts. parseList reads a
 * paged list response and also stores its page count in the static totalPage. parse reads a
 * single-station detail response whose field names differ. Both parsers treat every field as
 * optional, except the entry id in parseList, so absent fields keep Java defaults. getOilPrice
 * reads the price map these parsers fill.
 */
package com.garrato.refuel.android.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasStation implements Serializable{
	private static final long serialVersionUID = 1L;
	/** 加油站ID */
	long id;
	/** 加油站名称 */
	String name;
	/** 加油站地址 */
	String location;
	/** 联系电话 */
	String mobile;
	/** 加油站状态 */
	int state;
	/** 加油站纬度 */
	double lat;
	/** 加油站经度 */
	double lng;
	/** 加油站距离 */
	String distance;
	/** 评论数目 */
	int commentNum;
	/**加油站口碑*/
	double score;
	/**加油站类型*/
	int type;
	/** 加油站油价 */
	HashMap<String, Double> oilPrices=new HashMap<String, Double>();
	/** 加油站的图片*/
	String image;
	/** 加油站创建时间 */
	public String createTime;
	public int visit;    //浏览数
	/**店里图片*/
	public ArrayList<StoreImage> images;
	/**优惠 */
	public ArrayList<Coupon> couponList;
	/**立减*/
	public ArrayList<FixedDiscount> fixedDiscountList;

	public int getType() {
		return type;
	}

	
	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getMobile() {
		return mobile;
	}

	/**
	 * Returns 0 when key is empty, the map is null or the key has no entry. In the last case get
	 * yields null, unboxing it throws NullPointerException, and the catch keeps price at 0. For
	 * example, after parseList on an entry without oil98, getOilPrice("oil98") gives 0, which a
	 * caller cannot tell apart from a real price of 0.
	 */
	public double getOilPrice(String key) {
		double price = 0;
		if (!TextUtils.isEmpty(key)) {
			if (oilPrices != null) {
				try {
					price = oilPrices.get(key);
				} catch (Exception e) {
				}
			}
		}
		return price;
	}

	public GasStation(){

	}

	/**
	 * Stores the given map and list references as they are, so later changes made through the
	 * caller's references show up in this station.
	 */
	public GasStation(long id,String name, String location, int state, double lat, double lng, String distance,
					  int commentNum,double score,int type, HashMap<String, Double> oilPrices,String image,String mobile,String createTime,int visit,ArrayList<StoreImage> images,ArrayList<Coupon> couponList,ArrayList<FixedDiscount> fixedDiscountList) {
		this.id = id;
		this.name = name;
		this.location = location;
		this.state = state;
		this.lat = lat;
		this.lng = lng;
		this.distance = distance;
		this.commentNum = commentNum;
		this.score=score;
		this.type=type;
		this.oilPrices = oilPrices;
		this.image=image;
		this.mobile=mobile;
		this.createTime=createTime;
		this.visit=visit;
		this.images=images;
		this.couponList=couponList;
		this.fixedDiscountList=fixedDiscountList;

	}

	/**
	 * Copies the core station fields, but oilPrices is the same map object as in the source, so a
	 * price put into one shows in the other. createTime, visit, images, couponList and
	 * fixedDiscountList are not copied and stay at their defaults.
	 */
	public GasStation(GasStation gasStation) {
		this.id = gasStation.id;
		this.mobile=gasStation.mobile;
		this.name = gasStation.name;
		this.location = gasStation.location;
		this.state = gasStation.state;
		this.lat = gasStation.lat;
		this.lng = gasStation.lng;
		this.distance = gasStation.distance;
		this.commentNum = gasStation.commentNum;
		this.score=gasStation.score;
		this.type=gasStation.type;
		this.oilPrices = gasStation.oilPrices;
		this.image=gasStation.image;
	}

	public GasStation(String mobile){
		this.mobile=mobile;

	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
	/**
	 * Static, so shared by all callers rather than kept per station; totalPage is overwritten
	 * whenever parseList gets past the page header.
	 */
	public static ArrayList<GasStation> gass;
	public static int totalPage;
	/**
	 * Expects {data:{page:{totalPage}, list:[...]}}. A missing data, page or totalPage leaves
	 * totalPage unchanged, while a missing list still updates it; in both cases the returned list
	 * is empty.
	 */
	public static ArrayList<GasStation> parseList(String respon) {
		ArrayList<GasStation> list = new ArrayList<GasStation>();
		GasStation gas;
		try {
			JSONObject jsonObject = new JSONObject(respon);
			JSONObject data = jsonObject.getJSONObject("data");
			JSONObject page = data.getJSONObject("page");
			totalPage = page.getInt("totalPage");
			JSONArray array = data.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				gas = new GasStation();
				JSONObject obj = array.getJSONObject(i);
				// id is read outside any inner try, so an entry without a usable id throws
				// JSONException to the outer catch. That ends the whole loop: earlier entries are
				// kept, and that entry and all later ones are lost.
				gas.id=obj.getLong("id");
				try {
					gas.name = obj.getString("name");
				} catch (Exception e) {
				}
				try {
					gas.location = obj.getString("location");
				} catch (Exception e) {
				}
				try {
					gas.state = obj.getInt("state");
				} catch (Exception e) {
				}
				try {
					gas.lat = obj.getDouble("lat");
				} catch (Exception e) {
				}
				try {
					gas.lng = obj.getDouble("lng");
				} catch (Exception e) {
				}
				try {
					gas.distance = obj.getString("distance");
				} catch (Exception e) {
				}
				try {
					gas.commentNum = obj.getInt("commentNum");
				} catch (Exception e) {
				}
				try {
					gas.score = obj.getDouble("score");
				} catch (Exception e) {
				}
				try {
					gas.type = obj.getInt("type");
				} catch (Exception e) {
				}
				try {
					gas.image = obj.getString("image");
				} catch (Exception e) {
				}
				// Each grade is stored only when present, so a missing grade has no key and
				// getOilPrice returns 0 for it.
				try {
					gas.oilPrices.put("oil0", obj.getDouble("oil0"));
				} catch (Exception e) {
				}
				try {
					gas.oilPrices.put("oil92", obj.getDouble("oil92"));
				} catch (Exception e) {
				}
				try {
					gas.oilPrices.put("oil95", obj.getDouble("oil95"));
				} catch (Exception e) {
				}
				try {
					gas.oilPrices.put("oil98", obj.getDouble("oil98"));
				} catch (Exception e) {
				}
				// fixs and couponsRule share one try. If fixs is missing, both lists stay null. If
				// only couponsRule is missing, fixedDiscountList is filled and couponList is an
				// empty list, because it is created before that array is read.
				try {
					JSONArray fixs=obj.getJSONArray("fixs");
					gas.fixedDiscountList=new ArrayList<FixedDiscount>();
					for(int m=0;m<fixs.length();m++) {
						FixedDiscount fixedDiscount = new FixedDiscount();
						try {
							fixedDiscount.name = ((JSONObject) fixs.get(m)).getString("name");
						} catch (Exception e) {
						}
						try {
							fixedDiscount.id = ((JSONObject) fixs.get(m)).getString("id");
						} catch (Exception e) {
						}
						gas.fixedDiscountList.add(fixedDiscount);
					}
					gas.couponList=new ArrayList<Coupon>();
					JSONArray couponRule=obj.getJSONArray("couponsRule");
					for(int n=0;n<couponRule.length();n++) {
						Coupon coupon = new Coupon();
						try {
							coupon.name = ((JSONObject) couponRule.get(n)).getString("name");
						} catch (Exception e) {
						}
						try {
							coupon.id = ((JSONObject) couponRule.get(n)).getString("id");
						} catch (Exception e) {
						}
						gas.couponList.add(coupon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				list.add(gas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Expects {data:{supplier:{...}, coupons:[...], fix:[...]}}. If the text cannot be parsed, or
	 * data or supplier is missing, the outer catch returns a station with default values and id 0.
	 */
	public static GasStation parse(String respon) {
		Log.d("info", "GasStation parse === "+respon);
		GasStation gas = new GasStation();

		try {
			JSONObject jsonObject = new JSONObject(respon);
			JSONObject data = jsonObject.getJSONObject("data");
			JSONObject supplier = data.getJSONObject("supplier");
			try {
				gas.id =supplier.getLong("id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The name comes from username and the comment count from comment, whereas
				// parseList reads name and commentNum.
				gas.name =supplier.getString("username");
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.mobile =supplier.getString("mobile");
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.image =supplier.getString("imageUrl");
				Log.i("info", "image======="+supplier.getString("imageUrl"));
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.location =supplier.getString("location");
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.state =supplier.getInt("state");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				gas.lat =supplier.getDouble("lat");
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.lng =supplier.getDouble("lng");
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.score =supplier.getDouble("score");
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.commentNum =supplier.getInt("comment");
			} catch (Exception e) {
				e.printStackTrace();
			}try {
				gas.type =supplier.getInt("type");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The four grades share one try, so the first missing grade stops the rest: with oil92
			// absent, only oil0 is stored.
			try {
				gas.oilPrices.put("oil0",supplier.getDouble("oil0"));
				gas.oilPrices.put("oil92",supplier.getDouble("oil92"));
				gas.oilPrices.put("oil95",supplier.getDouble("oil95"));
				gas.oilPrices.put("oil98",supplier.getDouble("oil98"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				gas.createTime=supplier.getString("createTime");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// A missing images array leaves images null. An element without imgUrl ends the
				// loop but keeps the images already added.
				JSONArray array=supplier.getJSONArray("images");
				gas.images=new ArrayList<StoreImage>();
				for(int i=0;i<array.length();i++){
					StoreImage storeImage=new StoreImage();
					storeImage.imgUrl=((JSONObject) array.get(i)).getString("imgUrl");
					gas.images.add(storeImage);
					Log.i("info", "storeImage.imgUrl=="+gas.images.get(0).imgUrl);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// coupons and fix are read from data, next to supplier rather than inside it. An
				// element missing name or id ends this loop silently and keeps the earlier
				// coupons.
				JSONArray array=data.getJSONArray("coupons");
				gas.couponList=new ArrayList<Coupon>();
				for(int i=0;i<array.length();i++){
					Coupon coupon=new Coupon();
					coupon.name=((JSONObject) array.get(i)).getString("name");
					coupon.id=((JSONObject) array.get(i)).getString("id");
					gas.couponList.add(coupon);
				}


			} catch (Exception e) {

			}
			try {
				JSONArray array=data.getJSONArray("fix");
				gas.fixedDiscountList=new ArrayList<FixedDiscount>();
				for(int i=0;i<array.length();i++){
					FixedDiscount fixedDiscount=new FixedDiscount();
					fixedDiscount.name=((JSONObject) array.get(i)).getString("name");
					// Here id is optional through optString with a null fallback, so a fixed
					// discount needs only a name to be added.
					fixedDiscount.id=((JSONObject) array.get(i)).optString("id", null);
					gas.fixedDiscountList.add(fixedDiscount);
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gas;

	}


}
