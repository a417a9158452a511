/*
 * Parses a list of provinces, each with ProID, name and simple, into plain objects.
 */
package com.garrato.refuel.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Province {
    public  String ProID;
    public  String name;
    public  String simple;

    /**
     * Unlike the other parsers here, this one needs the response to be a bare JSON array rather
     * than an object with data. Missing fields stay null, and text that is not a JSON array gives
     * an empty list.
     */
    public static ArrayList<Province> parse(String respon) {
        ArrayList<Province> list = new ArrayList<Province>();
        try {

            JSONArray array = new JSONArray(respon);
            for (int i = 0; i < array.length(); i++) {

                Province province= new Province();

                try {
                    province.ProID = ((JSONObject) array.get(i)).getString("ProID");
                } catch (Exception e) {

                }
                try {
                    province.name = ((JSONObject) array.get(i)).getString("name");
                } catch (Exception e) {

                }
                try {
                    province.simple = ((JSONObject) array.get(i)).getString("simple");
                } catch (Exception e) {

                }
                list.add(province);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}
