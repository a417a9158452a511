/*
 * Builds the preference keys under which per-user data is cached: each method appends the current
 * token from SharedPreferencesUtil to a fixed prefix, so different users get separate keys. The
 * token is read again on every call, so the keys change as soon as the stored token changes. One
 * shared instance is created lazily by getInstance.
 */
package com.garrato.refuel.android.utils;

public class Users {

    public static Users instance;

    public static Users getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new Users();
            }
        }
        return instance;
    }

    /**
     * Unlike the methods below, this key has no token suffix, so it is the same for every user.
     */
    public String NICK_NAME = "nick_name";

    /**
     * Reads the stored "token" preference, passing "" as the default; the cast assumes that
     * preference holds a String.
     */
    public String getUserCode() {
        return (String) SharedPreferencesUtil.getData("token", "");

    }

    public String cacheLogin() {
        // With token "abc" this gives "cache_loginabc"; with an empty token it is just
        // "cache_login", one key shared by everyone without a token.
        return "cache_login" + getUserCode();
    }

    public String userName() {
        return "user_name" + getUserCode();
    }

    public String passWord() {
        return "pass_word" + getUserCode();
    }

    public String mobile() {
        return "mobile" + getUserCode();
    }

    public String headUrl() {
        return "head_url" + getUserCode();
    }

    public String refuelHistory() {
        return "refuel_history" + getUserCode();
    }

    public String gunStation() {
        return "gun_stations" + getUserCode();// 加油站
    }

    public String collect() {
        return "collect" + getUserCode();
    }

    public String coupon() {
        // The prefix does not always follow the method name: coupon() gives keys starting with
        // "coupon_counts", and recharge() gives keys starting with "recharge_fragments".
        return "coupon_counts" + getUserCode();
    }

    public String recharge() {
        return "recharge_fragments" + getUserCode();
    }

    public String selectGun() {
        return "select_gun" + getUserCode();
    }

    public String cacheCreateMoment() {
        return "cache_create_moment" + getUserCode();
    }

    public String cacheTimelineDetail() {
        return "cache_timeline_detail_list" + getUserCode();
    }

    public String rechargeHistory() {
        return "recharge_history" + getUserCode();
    }

    public String SaveOrderInsurace() {
        return "save_order_insurace" + getUserCode();
    }

    public String cacheForumTopicList() {
        return "cache_forum_topic_list" + getUserCode();
    }

    public String cacheMoldTopicList() {
        return "cache_mold_topic" + getUserCode();
    }

    public String cacheCreateForum() {
        return "cache_create_forum" + getUserCode();
    }

    public String cacheJoinForum() {
        return "cache_join_forum" + getUserCode();
    }

    public String cacheCreateTopic() {
        return "cache_create_topic" + getUserCode();
    }

    public String cacheJoinTopic() {
        return "cache_join_topic" + getUserCode();
    }

    public String cacheAllEvent() {
        return "cache_all_event" + getUserCode();
    }

    public String cacheCityEvent() {
        return "cache_city_event" + getUserCode();
    }

    public String cacheCreateEvent() {
        return "cache_create_event" + getUserCode();
    }

    public String cacheJoinEvent() {
        return "cache_join_event" + getUserCode();
    }

    public String cacheMyFirends() {
        return "cache_my_firends" + getUserCode();
    }

    public String cacheMyFollow() {
        return "cache_my_follow" + getUserCode();
    }

    public String cacheFollowMe() {
        return "cache_follow_me" + getUserCode();
    }

    public String cacheBlackList() {
        return "cache_black_list" + getUserCode();
    }

    public String cacheProFileSet() {
        return "cache_profile_set" + getUserCode();
    }

    public String cacheIntegralGoldDetails() {
        return "cache_integral_gold_details" + getUserCode();
    }
}
