/*
 * Empty class that has no fields or methods.
 */
package com.belnovel.hybrid.hybridModel;

@SuppressWarnings("unused")
public class HybridUpdateRestFull {
}
