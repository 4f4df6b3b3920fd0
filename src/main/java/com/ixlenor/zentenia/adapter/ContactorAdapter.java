/*
 * Declares an empty public adapter class with no fields or methods.
 */
package com.ixlenor.zentenia.adapter;

public class ContactorAdapter{
}
