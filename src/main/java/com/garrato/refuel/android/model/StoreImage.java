/*
 * Serializable data holder with a single public imgUrl field and no behaviour of its own.
 */
package com.garrato.refuel.android.model;

import java.io.Serializable;

/**
 * One picture of a station; imgUrl is a path under KakaApi.IMAGE_HOST. Serializable because
 * GasStation, which holds a list of them, is cached and passed in intents.
 */
public class StoreImage implements Serializable {
	public String imgUrl;
}
