/*
 * Plain holder for one shop item: its status, info and product JSON, and kind flags.
 */
package com.lordevik.shake.sjshake.shop;

import org.json.JSONObject;

public class Product {
    public String status;
    public JSONObject info;
    public JSONObject product;

    public boolean isCard;
    public boolean isSong;
    public boolean isDeck;
}
