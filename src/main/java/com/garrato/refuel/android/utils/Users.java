package com.garrato.refuel.android.utils;

/**
 * Builds SharedPreferences keys with the stored "token" appended, so each account's cached data
 * sits under its own keys.
 */
public class Users {

    public static Users instance;

    /**
     * Created on first call; later calls return the same object.
     */
    public static Users getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new Users();
            }
        }
        return instance;
    }

    /**
     * Has no token appended, so every account shares this key.
     */
    public String NICK_NAME = "nick_name";

    public String getUserCode() {
        String userCode;
        // Read on every call, so a key built before login differs from the same key built after.
        // With no stored token, keys are the bare base names.
        userCode = (String) SharedPreferencesUtil.getData("token", "");
        return userCode;

    }

    public String cacheLogin() {
        String str = "cache_login";
        return str + getUserCode();
    }

    public String userName() {
        String str = "user_name";
        return str + getUserCode();
    }

    public String passWord() {
        String str = "pass_word";
        return str + getUserCode();
    }

    public String mobile() {
        String str = "mobile";
        return str + getUserCode();
    }

    /**
     * e.g. token "ab12" gives "head_urlab12". Changing a base string leaves data saved under the
     * old key unreachable.
     */
    public String headUrl() {
        String str = "head_url";
        return str + getUserCode();
    }

    public String refuelHistory() {
        String str = "refuel_history";
        return str + getUserCode();
    }

    public String gunStation() {
        String str = "gun_stations";// 加油站
        return str + getUserCode();
    }

    public String collect() {
        String str = "collect";
        return str + getUserCode();
    }

    public String coupon() {
        String str = "coupon_counts";
        return str + getUserCode();
    }

    public String recharge() {
        String str = "recharge_fragments";
        return str + getUserCode();
    }

    public String selectGun() {
        String str = "select_gun";
        return str + getUserCode();
    }

    public String cacheCreateMoment() {
        String str = "cache_create_moment";
        return str + getUserCode();
    }

    public String cacheTimelineDetail() {
        String str = "cache_timeline_detail_list";
        return str + getUserCode();
    }

    public String rechargeHistory() {
        String str = "recharge_history";
        return str + getUserCode();
    }

    public String SaveOrderInsurace() {
        String str = "save_order_insurace";
        return str + getUserCode();
    }

    public String cacheForumTopicList() {
        String str = "cache_forum_topic_list";
        return str + getUserCode();
    }

    public String cacheMoldTopicList() {
        String str = "cache_mold_topic";
        return str + getUserCode();
    }

    public String cacheCreateForum() {
        String str = "cache_create_forum";
        return str + getUserCode();
    }

    public String cacheJoinForum() {
        String str = "cache_join_forum";
        return str + getUserCode();
    }

    public String cacheCreateTopic() {
        String str = "cache_create_topic";
        return str + getUserCode();
    }

    public String cacheJoinTopic() {
        String str = "cache_join_topic";
        return str + getUserCode();
    }

    public String cacheAllEvent() {
        String str = "cache_all_event";
        return str + getUserCode();
    }

    public String cacheCityEvent() {
        String str = "cache_city_event";
        return str + getUserCode();
    }

    public String cacheCreateEvent() {
        String str = "cache_create_event";
        return str + getUserCode();
    }

    public String cacheJoinEvent() {
        String str = "cache_join_event";
        return str + getUserCode();
    }

    public String cacheMyFirends() {
        String str = "cache_my_firends";
        return str + getUserCode();
    }

    public String cacheMyFollow() {
        String str = "cache_my_follow";
        return str + getUserCode();
    }

    public String cacheFollowMe() {
        String str = "cache_follow_me";
        return str + getUserCode();
    }

    public String cacheBlackList() {
        String str = "cache_black_list";
        return str + getUserCode();
    }

    public String cacheProFileSet() {
        String str = "cache_profile_set";
        return str + getUserCode();
    }

    public String cacheIntegralGoldDetails() {
        String str = "cache_integral_gold_details";
        return str + getUserCode() ;
    }
}
