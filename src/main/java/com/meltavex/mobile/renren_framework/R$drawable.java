/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.meltavex.mobile.renren_framework;

public final class R$drawable {
}
