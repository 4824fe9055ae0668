// Stand-in for com.esafirm.imagepicker.features.ReturnMode: whether a pick returns at once (the
// stand-in always hands the gallery's result straight back).
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    ALL
}
