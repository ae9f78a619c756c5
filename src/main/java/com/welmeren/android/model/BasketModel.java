/*
 * Package-private marker interface with no methods, for Basket's operation groups.
 */
package com.welmeren.android.model;

interface BasketModel {
}
