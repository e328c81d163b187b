/*
 * Empty class; the dialog's button handlers call binder listeners only while one is set.
 */
package com.meltavex.mobile.android.ui;

public class RenrenConceptDialog$Binder
{
}
