// Stand-in for com.yalantis.library.KolodaListener: what the Koloda card deck reports. Every
// method has an empty default body. The position handed to the card callbacks is the adapter
// position of the card acted on minus one (the first card reports -1), the numbering the app's
// KolodaFragment expects when it reads users[position + 1].
package com.yalantis.library;

import android.view.View;

public interface KolodaListener {
    default void onClickRight(int position) {
    }

    default void onClickLeft(int position) {
    }

    default void onCardSwipedRight(int position) {
    }

    default void onCardSwipedLeft(int position) {
    }

    /** While the top card is dragged: progress from -1 (far left) through 0 to 1 (far right). */
    default void onCardDrag(int position, View cardView, float progress) {
    }

    default void onEmptyDeck() {
    }
}
