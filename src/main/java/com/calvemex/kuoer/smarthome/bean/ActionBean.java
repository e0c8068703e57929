/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.calvemex.kuoer.smarthome.bean;

public class ActionBean {
}
