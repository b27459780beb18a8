/*
 * An empty class: it declares no fields, methods or behavior.
 */
package com.calmerio.ui.fragment;

public class MoreFragment_new {
}
