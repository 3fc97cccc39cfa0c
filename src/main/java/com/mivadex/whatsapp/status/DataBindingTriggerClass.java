/*
 * Declares an empty public class with no fields or methods.
 */
package com.mivadex.whatsapp.status;

public class DataBindingTriggerClass {
}
