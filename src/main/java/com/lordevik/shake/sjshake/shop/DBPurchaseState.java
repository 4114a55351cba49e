/*
 * Marks whether the purchase storage is idle or busy; new storage starts idle.
 */
package com.lordevik.shake.sjshake.shop;

public enum DBPurchaseState {
    idle,
    busy
   }
