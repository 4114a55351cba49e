/*
 * Shows the card menu screen, where each button tap plays the main button sound and then pushes a
 * new CardDeck or CardList fragment through Super.pushView.
 */
package com.lordevik.shake.sjshake.cardlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.value.StaticValues;

/**
 * Card menu: one button opens My deck, the other the card list.
 */
public class CardMenu extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Super.mainBack.setChangeTopImage(R.drawable.sj_card_txt_card);

		// The view is kept in the inherited view field; false stops the inflater from attaching it
		// to container, because the fragment system adds the returned view itself.
		this.view = inflater.inflate(R.layout.card_menu, container, false);
		this.view.findViewById(R.id.shake_card_btn_thedeck).setOnClickListener(this);
		this.view.findViewById(R.id.shake_card_btn_cardlist).setOnClickListener(this);
		return this.view;
	}

	@Override
	public void onClick(View v) {
		// The sound plays for every click, before the id is checked.
		StaticValues.sharedStaticValues().playEffect(StaticValues.GameEffectSound.MAIN_BUTTON);
		switch (v.getId()) {
		case R.id.shake_card_btn_thedeck:
			Super.pushView(new CardDeck());
			break;
		case R.id.shake_card_btn_cardlist:
			Super.pushView(new CardList());
			break;
		}
	}
}
