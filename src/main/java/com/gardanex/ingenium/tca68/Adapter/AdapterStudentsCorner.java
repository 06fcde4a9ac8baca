package com.gardanex.ingenium.tca68.Adapter;

/**
 * The Study Bin holds a field of this type but never sets or uses it.
 */
public class AdapterStudentsCorner {
}
