/*
 * Runs a modal launcher screen where the user enters a character's first and last name, then
 * either a password and e-mailed code for a taken nickname or promo, sex, skin and rules for a
 * free one. showCreation sets MAIN as the entry step, onCreateView inflates and wires the views,
 * and transactionShow resets every input before calling setupState with that step. Each press of
 * continue, recover or resend goes through onClick, which posts all field values plus
 * mSavedDataMap to the character URL. sendRemoteRequest reads the JSON reply: errors restyle
 * fields or open a dialog, actions change the resend timer, temp data or other screens, and
 * next_type picks the step passed to setupState. setInputType is the one place that restyles a
 * field, and three main-looper handlers carry the delayed UI work until onDestroyView empties
 * them.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.anim.InputResizeAnimation;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacterFragment extends LauncherUI implements View.OnClickListener {

	/**
	 * Cleared at the start of every show and hide transition and on destroy.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Runs the delayed reveal and hide of the recover and resend links. Every setupAdditionButtons
	 * call empties it first, so only the newest schedule lands.
	 */
	private final Handler mAdditionButtonsHandler = new Handler(Looper.getMainLooper());
	/**
	 * Drives the once-a-second resend countdown. It keeps ticking until the next link reset or
	 * onDestroyView removes its callbacks.
	 */
	private final Handler mCodeTimerHandler = new Handler(Looper.getMainLooper());
	
	private ViewGroup
	mLayoutNickname, mLayoutPass, mLayoutCode, mLayoutPromo, mLayoutSex, mLayoutSkin, mLayoutRules;
	
	private ViewGroup mLayoutNicknameError, mLayoutPassError, mLayoutCodeError, mLayoutPromoError, mLayoutSkinLeft, mLayoutSkinRight, mLayoutContinue;

	private ViewGroup mLayoutSexMale, mLayoutSexFemale;
	
	private ImageView
	mLayoutNicknameBg, mLayoutPassBg, mLayoutCodeBg, mLayoutPromoBg, mLayoutSexMaleBg, mLayoutSexFemaleBg;

	private ImageView
	mLayoutNicknameBg2, mLayoutNicknameImage, mLayoutPassImage, mLayoutCodeImage, mLayoutPromoImage, mLayoutSkinBg, mLayoutSkinImage;

	private EditText
	mLayoutNicknameInput, mLayoutNicknameInput2, mLayoutPassInput, mLayoutCodeInput, mLayoutPromoInput;

	private TextView
	mLayoutNicknameErrorText, mLayoutPassErrorText, mLayoutPromoErrorText, mLayoutPassRecover, mLayoutCodeErrorText, mLayoutCodeSend;

	private CheckBox mLayoutRulesCheckbox;

	private TextView
	mCaption1, mCaption2;

	private ImageView mBtnClose, mBtnFaq;
	
	private LinearLayout mHeaderLayout, mCharacterLayout;
	
	/**
	 * Look passed to setInputType. NORMAL is editable with the error line offset, ERROR uses the
	 * error background with the line at offset 0, and BLOCKED disables the input and dims its text
	 * and icon.
	 */
	enum eInputType {
		NORMAL,
		ERROR,
		BLOCKED
	}
	
	/**
	 * Picks which field group setInputType restyles. SEX, SKIN and RULES have no text input and
	 * are handled in their own branches.
	 */
	enum eInput {
		NICKNAME,
		PASS,
		CODE,
		PROMO,
		SEX,
		SKIN,
		RULES
	}
	
	/**
	 * TRANSGENDER is the start value and means neither button is chosen, so the click handlers use
	 * it to decide whether another background must be turned back. The lowercased name is sent as
	 * "sex".
	 */
	enum eSex {
		TRANSGENDER,
		MALE,
		FEMALE
	}
	
	/**
	 * Step of the flow. The lowercased name goes out as "type", and the server's next_type is
	 * uppercased back into it. NONE makes setupState close the screen.
	 */
	enum eState {
		NONE,
		MAIN,
		PASSWORD,
		PASSWORD_CODE,
		NEW_CHAR
	}

	/**
	 * Matched against the server's action "type" after uppercasing. Any other value makes valueOf
	 * throw, and the rest of that reply is dropped.
	 */
	enum eAction {
		RESEND_TIME,
		CLEAR_TEMP_DATA,
		SAVE_TEMP_DATA,
		SAVE_CHAR
	}
	
	/**
	 * Skin ids handed to getSkinUrl. mSelectedSkin indexes into one of these arrays and is what
	 * gets sent as "skin", not the id. The female array is used only when mSelectedSex is FEMALE.
	 */
	static final int mMaleSkins[] = new int[] {98, 97, 35, 71, 113};
	static final int mFemaleSkins[] = new int[] {40, 63};
	
	/**
	 * mState is the step currently laid out. mStartState is the step transactionShow enters, so it
	 * must be set before the screen is shown.
	 */
	private eState mState = eState.NONE, mStartState = eState.NONE;

	/**
	 * Key/value pairs kept from SAVE_TEMP_DATA actions and appended to every request after the
	 * fixed fields. Being a TreeMap, it adds them in sorted key order. CLEAR_TEMP_DATA and
	 * onCreateView empty it.
	 */
	private NavigableMap<String, String> mSavedDataMap = new TreeMap<>();

	/**
	 * Seconds left before a resend is allowed. RESEND_TIME sets it and the countdown lowers it by
	 * one each second; while it is above zero, taps on the resend link are ignored.
	 */
	private int mCodeSendSeconds = 0;
	
	private eSex mSelectedSex = eSex.TRANSGENDER;
	/**
	 * Index into the current sex's skin array. selectSkin wraps it into range.
	 */
	private int mSelectedSkin = 0;
	
	public CharacterFragment(MainActivity context) {
		super(context);
	}

	/**
	 * Tears down an already shown view first, then sets MAIN as the entry step. The step has to be
	 * set before showView, because transactionShow reads mStartState.
	 */
	public void showCreation() {
		if (isShow()) onDestroyView();
		mStartState = eState.MAIN;
		showView();
		isShow();
	}
	
	@Override
	protected void onCreateView() {
		// Skips building the views a second time while the screen is already shown.
		if (isShow()) return;

		mView = (ViewGroup)((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.fragment_create_character, null);
		// -1 is the value of MATCH_PARENT for both sizes. The layout params are then set to
		// MATCH_PARENT explicitly as well.
		mContext.getLauncherUI().addView(mView, -1, -1);
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mView.getLayoutParams();
		layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT; layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		mView.setLayoutParams(layoutParams);

		mHeaderLayout = mView.findViewById(R.id.header_layout);
		mBtnClose = mView.findViewById(R.id.btn_close);
		mBtnFaq = mView.findViewById(R.id.btn_faq);

		mCharacterLayout = mView.findViewById(R.id.character_layout);
		mCaption1 = mView.findViewById(R.id.char_caption_1);
		mCaption2 = mView.findViewById(R.id.char_caption_2);

		mLayoutNickname = mView.findViewById(R.id.char_layout_nickname);
		mLayoutNicknameBg = mView.findViewById(R.id.char_layout_nickname_bg);
		mLayoutNicknameBg2 = mView.findViewById(R.id.char_layout_nickname_bg2);
		mLayoutNicknameImage = mView.findViewById(R.id.char_layout_nickname_image);
		mLayoutNicknameInput = mView.findViewById(R.id.char_layout_nickname_input);
		mLayoutNicknameInput2 = mView.findViewById(R.id.char_layout_nickname_input2);
		mLayoutNicknameError = mView.findViewById(R.id.char_layout_nickname_error);
		mLayoutNicknameErrorText = mView.findViewById(R.id.char_layout_nickname_error_text);

		mLayoutPass = mView.findViewById(R.id.char_layout_pass);
		mLayoutPassBg = mView.findViewById(R.id.char_layout_pass_bg);
		mLayoutPassImage = mView.findViewById(R.id.char_layout_pass_image);
		mLayoutPassInput = mView.findViewById(R.id.char_layout_pass_input);
		mLayoutPassError = mView.findViewById(R.id.char_layout_pass_error);
		mLayoutPassErrorText = mView.findViewById(R.id.char_layout_pass_error_text);
		mLayoutPassRecover = mView.findViewById(R.id.char_layout_pass_recover);

		mLayoutCode = mView.findViewById(R.id.char_layout_code);
		mLayoutCodeBg = mView.findViewById(R.id.char_layout_code_bg);
		mLayoutCodeImage = mView.findViewById(R.id.char_layout_code_image);
		mLayoutCodeInput = mView.findViewById(R.id.char_layout_code_input);
		mLayoutCodeError = mView.findViewById(R.id.char_layout_code_error);
		mLayoutCodeErrorText = mView.findViewById(R.id.char_layout_code_error_text);
		mLayoutCodeSend = mView.findViewById(R.id.char_layout_code_send);

		mLayoutPromo = mView.findViewById(R.id.char_layout_promo);
		mLayoutPromoBg = mView.findViewById(R.id.char_layout_promo_bg);
		mLayoutPromoImage = mView.findViewById(R.id.char_layout_promo_image);
		mLayoutPromoInput = mView.findViewById(R.id.char_layout_promo_input);
		mLayoutPromoError = mView.findViewById(R.id.char_layout_promo_error);
		mLayoutPromoErrorText = mView.findViewById(R.id.char_layout_promo_error_text);

		mLayoutSex = mView.findViewById(R.id.char_layout_sex);
		mLayoutSexMale = mView.findViewById(R.id.char_layout_sex_male);
		mLayoutSexMaleBg = mView.findViewById(R.id.char_layout_sex_bg_male);
		mLayoutSexFemale = mView.findViewById(R.id.char_layout_sex_female);
		mLayoutSexFemaleBg = mView.findViewById(R.id.char_layout_sex_bg_female);

		mLayoutSkin = mView.findViewById(R.id.char_layout_skin);
		mLayoutSkinBg = mView.findViewById(R.id.char_layout_skin_bg);
		mLayoutSkinImage = mView.findViewById(R.id.char_layout_skin_image);
		mLayoutSkinLeft = mView.findViewById(R.id.char_layout_skin_left);
		mLayoutSkinRight = mView.findViewById(R.id.char_layout_skin_right);

		mLayoutRules = mView.findViewById(R.id.char_layout_rules);
		mLayoutRulesCheckbox = mView.findViewById(R.id.char_layout_rules_checkbox);

		mLayoutContinue = mView.findViewById(R.id.char_layout_continue);
		
		mBtnClose.setOnTouchListener(new ButtonAnimator(mContext, mBtnClose));
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing goes through hideCharacterRequest, which may ask for confirmation first.
				hideCharacterRequest();
			}
		});

		mBtnFaq.setOnTouchListener(new ButtonAnimator(mContext, mBtnFaq));
		mBtnFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				mContext.OpenUI(FaqFragment.class);
			}
		});

		// Every field group starts GONE. setupWithAnim returns early on VISIBLE views, so this
		// lets the first state animate its groups in.
		mLayoutNickname.setVisibility(View.GONE);
		mLayoutPass.setVisibility(View.GONE);
		mLayoutCode.setVisibility(View.GONE);
		mLayoutPromo.setVisibility(View.GONE);
		mLayoutSex.setVisibility(View.GONE);
		mLayoutSkin.setVisibility(View.GONE);
		mLayoutRules.setVisibility(View.GONE);

		// The label is HTML with a link. LinkMovementMethod makes the link tappable inside the
		// checkbox text, and the transparent highlight removes the tap highlight.
		mLayoutRulesCheckbox.setText(Html.fromHtml("Согласен с <a href='https://forum.game.example/index.php?threads/%D0%9E%D0%B1%D1%89%D0%B8%D0%B5-%D0%BF%D1%80%D0%B0%D0%B2%D0%B8%D0%BB%D0%B0-%D1%81%D0%B5%D1%80%D0%B2%D0%B5%D1%80%D0%BE%D0%B2.20/'>правилами сервера</a>"));
		mLayoutRulesCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
		mLayoutRulesCheckbox.setLinkTextColor(Color.WHITE);
		mLayoutRulesCheckbox.setHighlightColor(Color.TRANSPARENT);

		SpannableString spannableString = new SpannableString("Забыли пароль?");
		spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mLayoutPassRecover.setText(spannableString);

		// Offset 15 is the length of "Не пришёл код? " (14 characters plus the space), so only the
		// trailing "send again" words are underlined. The countdown colours the text from the same
		// offset.
		spannableString = new SpannableString("Не пришёл код? Отправить повторно");
		spannableString.setSpan(new UnderlineSpan(), 15, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mLayoutCodeSend.setText(spannableString);

		// Rebuilds the first-name field on every change. Characters outside the filter are dropped
		// with error 1. A space or underscore is dropped with error 3, which moves focus to the
		// last name. Letters are dropped with error 2 once first plus last name would reach 24
		// characters. The first letter is uppercased and the rest lowercased, so typing "jOHN"
		// yields "John".
		mLayoutNicknameInput.addTextChangedListener(new TextWatcher() {
			StringBuilder mCurrentString = new StringBuilder();
			static final String filter = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_ ";
			int mError = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit first clears any earlier error look without emptying the field.
				setInputType(eInput.NICKNAME, eInputType.NORMAL, false, null);
				Log.e("devuser", "Ebala: " + s);
				mCurrentString = new StringBuilder();
				int length = 0;
				for (int i = 0; i < s.length(); i++) {
					String currentItem = Character.toString(s.charAt(i));
					if (!filter.contains(currentItem)) {
						mError = 1;
						continue;
					}
					char item = s.charAt(i);
                    if (item == ' ' || item == '_') { mError = 3; continue; }
                    // With a 20-letter last name, letters at length 0, 1 and 2 pass (21, 22, 23 <
                    // 24), while the fourth gives 3+1+20 = 24 and is dropped. The two parts
                    // together stay at most 23 characters, and 24 with the "_" onClick joins them
                    // with.
                    if (length + 1 + mLayoutNicknameInput2.length() >= 24) {
                        mError = 2;
                        continue;
                    }
					// Case is set by position in the kept text, not in the raw input, so a dropped
					// leading symbol still leaves an uppercase first letter.
					if (length == 0 && !Character.isUpperCase(item)) item = Character.toUpperCase(item);
					if (length != 0 && !Character.isLowerCase(item)) item = Character.toLowerCase(item);
					mCurrentString.append(item);
					length++;
				}


			}

			@Override
			public void afterTextChanged(Editable s) {
				// The listener is detached while the cleaned text is written back. Otherwise
				// replace would fire this watcher again from inside itself.
				mLayoutNicknameInput.removeTextChangedListener(this);
				s.replace(0, s.length(), mCurrentString);
				mLayoutNicknameInput.addTextChangedListener(this);

                // If one change hits several problems, mError keeps the last one the loop set, and
                // only that one is reported.
                if (mError == 1)
                    setInputType(eInput.NICKNAME, eInputType.ERROR,
                            false, "Используйте английские символы!");
                else if (mError == 2)
                    setInputType(eInput.NICKNAME, eInputType.ERROR,
                            false, "Слишком длинные имя и фамилия!");
                else if (mError == 3)
                    mLayoutNicknameInput2.requestFocus();

				// Reset so the next edit starts without a stale error code.
				mError = 0;
			}
		});

        // Same rebuilding for the last name, but its filter has no space or underscore. Those
        // characters therefore count as non-English (error 1), and focus does not move.
        mLayoutNicknameInput2.addTextChangedListener(new TextWatcher() {
            StringBuilder mCurrentString = new StringBuilder();
            static final String filter = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
            int mError = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setInputType(eInput.NICKNAME, eInputType.NORMAL, false, null);
                mCurrentString = new StringBuilder();
                int length = 0;
                for (int i = 0; i < s.length(); i++) {
                    String currentItem = Character.toString(s.charAt(i));
                    if (!filter.contains(currentItem)) {
                        mError = 1;
                        continue;
                    }
                    char item = s.charAt(i);
                    // The length limit is measured against the first-name field, mirroring the
                    // check in the first-name watcher.
                    if (length + 1 + mLayoutNicknameInput.length() >= 24){
                        mError = 2;
                        continue;
                    }
                    if (length == 0 && !Character.isUpperCase(item)) item = Character.toUpperCase(item);
                    if (length != 0 && !Character.isLowerCase(item)) item = Character.toLowerCase(item);
                    mCurrentString.append(item);
                    length++;
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                mLayoutNicknameInput2.removeTextChangedListener(this);
                s.replace(0, s.length(), mCurrentString);
                mLayoutNicknameInput2.addTextChangedListener(this);

                if (mError == 1)
                    setInputType(eInput.NICKNAME, eInputType.ERROR,
                            false, "Используйте английские символы!");
                else if (mError == 2)
                    setInputType(eInput.NICKNAME, eInputType.ERROR,
                            false, "Слишком длинные имя и фамилия!");

                mError = 0;
            }
        });
		
		// These fields only drop their error look when edited; their text is left as typed.
		mLayoutPassInput.addTextChangedListener(new LocalWatcher(eInput.PASS));
		mLayoutCodeInput.addTextChangedListener(new LocalWatcher(eInput.CODE));
		mLayoutPromoInput.addTextChangedListener(new LocalWatcher(eInput.PROMO));
		
		mLayoutSexMale.setOnTouchListener(new ButtonAnimator(mContext, mLayoutSexMale));
		mLayoutSexMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks on an already chosen button do nothing.
				if (mSelectedSex != eSex.MALE) {
					setInputType(eInput.SEX, eInputType.NORMAL, false, null);
					
					mLayoutSexMaleBg.clearAnimation();
					mLayoutSexMaleBg.animate().alpha(0).setDuration(150)
							.withEndAction(new Runnable() {
								@Override
								public void run() {
									mLayoutSexMaleBg.setImageResource(R.drawable.auth_bg_selected);
									mLayoutSexMaleBg.animate().alpha(1).setDuration(150).start();
								}
							}).start();

					// The female background is turned back only if a sex was chosen before. While
					// it is TRANSGENDER, neither background shows the selected look.
					if (mSelectedSex != eSex.TRANSGENDER) {
						mLayoutSexFemaleBg.clearAnimation();
						mLayoutSexFemaleBg.animate().alpha(0).setDuration(150)
								.withEndAction(new Runnable() {
									@Override
									public void run() {
										mLayoutSexFemaleBg.setImageResource(R.drawable.auth_bg_email);
										mLayoutSexFemaleBg.animate().alpha(1).setDuration(150).start();
									}
								}).start();
					}
					
					mSelectedSex = eSex.MALE;
					
					// Re-applies the index against the male array and reloads the picture, so the
					// index carries over between sexes. For example, female index 1 becomes male
					// index 1 (id 97).
					selectSkin(mSelectedSkin, true);
				}
			}
		});
		
		mLayoutSexFemale.setOnTouchListener(new ButtonAnimator(mContext, mLayoutSexFemale));
		mLayoutSexFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mSelectedSex != eSex.FEMALE) {
					setInputType(eInput.SEX, eInputType.NORMAL, false, null);
					
					if (mSelectedSex != eSex.TRANSGENDER) {
						mLayoutSexMaleBg.clearAnimation();
						mLayoutSexMaleBg.animate().alpha(0).setDuration(150)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLayoutSexMaleBg.setImageResource(R.drawable.auth_bg_email);
                                            mLayoutSexMaleBg.animate().alpha(1).setDuration(150).start();
                                    }
                                }).start();
					}
					
					mLayoutSexFemaleBg.clearAnimation();
					mLayoutSexFemaleBg.animate().alpha(0).setDuration(150)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    mLayoutSexFemaleBg.setImageResource(R.drawable.auth_bg_selected);
                                        mLayoutSexFemaleBg.animate().alpha(1).setDuration(150).start();
                                }
                            }).start();
					
					mSelectedSex = eSex.FEMALE;
					
					// A male index that is too big for the two-entry female array wraps to 0
					// inside selectSkin. For example, index 4 becomes 0.
					selectSkin(mSelectedSkin, true);
				}
			}
		});
		
		mLayoutSkinLeft.setOnTouchListener(new ButtonAnimator(mContext, mLayoutSkinLeft));
		mLayoutSkinLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// next=false makes the picture slide the opposite way. An index of -1 wraps to the
				// last skin.
				selectSkin(mSelectedSkin - 1, false);
			}
		});
		
		mLayoutSkinRight.setOnTouchListener(new ButtonAnimator(mContext, mLayoutSkinRight));
		mLayoutSkinRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Going past the last skin wraps to index 0.
				selectSkin(mSelectedSkin + 1, true);
			}
		});
		
		mLayoutRulesCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Checking the box clears its error look. Unchecking leaves the look as it is.
				if (b) setInputType(eInput.RULES, eInputType.NORMAL, false, null);
			}
		});

		// Per-inflation state is reset here. mState becomes NONE, so the first setupState call
		// counts as a change and lays out the groups.
		mSavedDataMap.clear();
		mCodeSendSeconds = 0;
		
		mSelectedSex = eSex.TRANSGENDER;
		mSelectedSkin = 0;
		
		mState = eState.NONE;
		mView.setVisibility(View.GONE);
	}

	/**
	 * Hides the soft keyboard using the focused view's window token. If nothing has focus, it does
	 * nothing.
	 */
	private void hideKeyboard() {
		if (mContext.getCurrentFocus() != null) {
			InputMethodManager input = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			input.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Watcher for the password, code and promo fields. Each edit only resets that field's look to
	 * NORMAL; its text is left unchanged.
	 */
	private class LocalWatcher implements TextWatcher {

	    final eInput mInput;

	    public LocalWatcher(eInput input) {
	        mInput = input;
        }

        @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
            setInputType(mInput, eInputType.NORMAL, false, null);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * NONE hides the whole screen through HideUI and leaves mState untouched. Any other step
	 * cancels this screen's pending network requests and re-attaches the click listeners that
	 * onClick removes before a request. It lays out captions and groups only when the step
	 * actually changes, so calling it again with the current step, as after a server error, just
	 * re-enables the buttons.
	 */
	private void setupState(eState state) {
	    if (state == eState.NONE) {
            mContext.HideUI(CharacterFragment.class);
            return;
        }
        hideKeyboard();
		mContext.getNetworkManager().removeAllObjectRequests(this);

        eState last = mState;
		mState = state;
		mLayoutContinue.setVisibility(View.VISIBLE);
		mLayoutContinue.setOnTouchListener(new ButtonAnimator(mContext, mLayoutContinue));
		mLayoutContinue.setOnClickListener(this);
        // The recover link is clickable only in PASSWORD, and the resend link only in
        // PASSWORD_CODE.
        mLayoutPassRecover.setOnClickListener((state == eState.PASSWORD) ? this : null);
        mLayoutCodeSend.setOnClickListener((state == eState.PASSWORD_CODE) ? this : null);

        if (state != last) {
            // Hides both links first. A case below may call setupAdditionButtons again, and since
            // each call empties the handler, only that later call's schedule runs.
            setupAdditionButtons(false, false);
            switch (state) {
                case MAIN:
                    animateChangeText(new TextView[] {mCaption1, mCaption2},
                            new String[] {"Введите имя и фамилию", "персонажа"});
                    setupWithAnim(mLayoutNickname);
                    hideWithAnim(mLayoutPass);
                    hideWithAnim(mLayoutCode);
                    hideWithAnim(mLayoutPromo);
                    hideWithAnim(mLayoutSex);
                    hideWithAnim(mLayoutSkin);
                    hideWithAnim(mLayoutRules);

                    // Entering MAIN empties both name fields and makes them editable again.
                    setInputType(eInput.NICKNAME, eInputType.NORMAL, true, null);

                    break;
                case PASSWORD:
                    animateChangeText(new TextView[] {mCaption1, mCaption2},
                            new String[] {"Этот никнейм занят,", "введите пароль"});
                    setupWithAnim(mLayoutNickname);
                    setupWithAnim(mLayoutPass);
                    hideWithAnim(mLayoutCode);
                    hideWithAnim(mLayoutPromo);
                    hideWithAnim(mLayoutSex);
                    hideWithAnim(mLayoutSkin);
                    hideWithAnim(mLayoutRules);

                    setupAdditionButtons(true, false);
                    // Once the server has seen the nickname, it is locked so it cannot change
                    // while the password is asked for.
                    setInputType(eInput.NICKNAME, eInputType.BLOCKED, false, null);
                    setInputType(eInput.PASS, eInputType.NORMAL, true, null);

                    break;
                case PASSWORD_CODE:
                    animateChangeText(new TextView[] {mCaption1, mCaption2},
                            new String[] {"Этот никнейм занят,", "введите пароль"});
                    setupWithAnim(mLayoutNickname);
                    setupWithAnim(mLayoutPass);
                    setupWithAnim(mLayoutCode);
                    hideWithAnim(mLayoutPromo);
                    hideWithAnim(mLayoutSex);
                    hideWithAnim(mLayoutSkin);
                    hideWithAnim(mLayoutRules);

                    setupAdditionButtons(false, true);
                    setInputType(eInput.NICKNAME, eInputType.BLOCKED, false, null);
                    // The password is locked as well, so the code is checked against the password
                    // already sent.
                    setInputType(eInput.PASS, eInputType.BLOCKED, false, null);
                    setInputType(eInput.CODE, eInputType.NORMAL, true, null);

                    break;
                case NEW_CHAR:
                    animateChangeText(new TextView[] {mCaption1, mCaption2},
                            new String[] {"Никнейм свободен,", "заполните все поля"});
                    setupWithAnim(mLayoutNickname);
                    hideWithAnim(mLayoutPass);
                    hideWithAnim(mLayoutCode);
                    setupWithAnim(mLayoutPromo);
                    setupWithAnim(mLayoutSex);
                    setupWithAnim(mLayoutSkin);
                    setupWithAnim(mLayoutRules);

                    // In NEW_CHAR only the nickname is locked; promo, sex, skin and rules are
                    // reset to their empty state.
                    setInputType(eInput.NICKNAME, eInputType.BLOCKED, false, null);
                    setInputType(eInput.PROMO, eInputType.NORMAL, true, null);
                    setInputType(eInput.SEX, eInputType.NORMAL, true, null);
                    setInputType(eInput.SKIN, eInputType.NORMAL, true, null);
                    setInputType(eInput.RULES, eInputType.NORMAL, true, null);

                    break;
            }
        }
	}

	/**
	 * After 300 ms, the two links are animated in or out. After another 150 ms, their animations
	 * are cancelled and their final visibility is set directly, so a half-finished animation
	 * cannot leave a link in the wrong state. When the resend link is shown, a countdown starts
	 * that updates its text once a second.
	 */
	private void setupAdditionButtons(final boolean isForgotPass, final boolean isRepeatCode) {

		mAdditionButtonsHandler.removeCallbacksAndMessages(null);
		mAdditionButtonsHandler.postDelayed(new Runnable() {
		    @Override
            public void run() {
                if (isForgotPass) setupWithAnim(mLayoutPassRecover);
                else hideWithAnim(mLayoutPassRecover);
                if (isRepeatCode) setupWithAnim(mLayoutCodeSend);
                else hideWithAnim(mLayoutCodeSend);

                mAdditionButtonsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        for (TextView view : new TextView[] {mLayoutPassRecover, mLayoutCodeSend}) {
                            if (view.getAnimation() != null) {
                                // The listener is removed before cancelling, so the cancelled
                                // animation's end callback cannot run.
                                view.getAnimation().setAnimationListener(null);
                                view.getAnimation().cancel();
                            }
                            view.clearAnimation();
                        }
                        mLayoutPassRecover.setVisibility(isForgotPass ? View.VISIBLE : View.GONE);
                        mLayoutCodeSend.setVisibility(isRepeatCode ? View.VISIBLE : View.GONE);

                        // Stops any earlier countdown before a new one may start. The old one
                        // keeps ticking until this point, 450 ms after the call.
                        mCodeTimerHandler.removeCallbacksAndMessages(null);
                        if (isRepeatCode) mCodeTimerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // With 60 seconds left, the text shows "60 секунд" in grey
                                    // from offset 15, and the next tick shows 59. At 0, the
                                    // underlined send-again text comes back and taps are accepted
                                    // again.
                                    if (mCodeSendSeconds > 0) {
                                        SpannableString spannableString = new SpannableString("Не пришёл код? " + mCodeSendSeconds + " секунд");
                                        spannableString.setSpan(new ForegroundColorSpan(0xFFAAAAAA), 15, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mLayoutCodeSend.setText(spannableString);
                                        mCodeSendSeconds--;
                                    } else {
                                        SpannableString spannableString = new SpannableString("Не пришёл код? Отправить повторно");
                                        spannableString.setSpan(new UnderlineSpan(), 15, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        mLayoutCodeSend.setText(spannableString);
                                    }
                                } finally {
                                    // Rescheduling sits in finally, so the countdown keeps running
                                    // even if updating the text throws.
                                    mCodeTimerHandler.postDelayed(this, 1000);
                                }
                            }
                        });
                    }
                }, 150);
            }
        }, 300);
	}

	/**
	 * Does nothing if the two arrays differ in length, or if every TextView already shows its
	 * target text. That is what keeps transactionShow's preset MAIN captions from replaying the
	 * animation. Otherwise each view slides left by its own width while fading out over 150 ms,
	 * gets its new text, then enters from the right.
	 */
	private void animateChangeText(final TextView[] textView, final String[] text) {
		if (textView.length != text.length) return;
		boolean result = false;

        for (int i = 0; i < textView.length; i++) {
            if (!textView[i].getText().equals(text[i])) {
                result = true;
                break;
            }
        }
        if (!result) return;
		
		for (int i = 0; i < textView.length; i++) {

		    final int itemIndex = i;

			textView[i].clearAnimation();
			textView[i].setTranslationX(0);
			textView[i].setAlpha(1f);
			textView[i].animate().alpha(0f).translationX(-textView[i].getWidth()).setDuration(150)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							textView[itemIndex].setText(text[itemIndex]);

							textView[itemIndex].clearAnimation();
							textView[itemIndex].setTranslationX(textView[itemIndex].getWidth());
							textView[itemIndex].setAlpha(0f);
							textView[itemIndex].animate().alpha(1f).translationX(0).setDuration(150).start();
						}
					}).start();
		}
	}

	private void setupWithAnim(View view) {
		// Already visible views are left alone. This is why groups start GONE and why
		// transactionShow marks the nickname group VISIBLE beforehand.
		if (view.getVisibility() == View.VISIBLE) return;
        // Any running resize animation is cancelled with its listener removed first, so its end
        // callback cannot undo this change.
        if (view.getAnimation() != null) {
            view.getAnimation().setAnimationListener(null);
            view.getAnimation().cancel();
        }
		view.clearAnimation();

		view.setVisibility(View.VISIBLE);
		if (view instanceof TextView) view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		else view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Passes the measured height and, for non-text views, the _12sdp dimension as size
		// targets. The last argument is false here and true in hideWithAnim. Text links grow in
		// 150 ms and field groups in 300 ms.
		InputResizeAnimation animation = new InputResizeAnimation(view, 0,
				view.getMeasuredHeight(), 0, view instanceof TextView ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen._12sdp), false);
		animation.setDuration(view instanceof TextView ? 150 : 300);
		animation.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(animation);
	}

	private void hideWithAnim(View view) {
		// Only visible views are animated out. The view stays VISIBLE while the resize animation
		// runs, and the hide always takes 300 ms, text links included.
		if (view.getVisibility() != View.VISIBLE) return;
        if (view.getAnimation() != null) {
            view.getAnimation().setAnimationListener(null);
            view.getAnimation().cancel();
        }
        view.clearAnimation();

		view.setVisibility(View.VISIBLE);
        if (view instanceof TextView) view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		InputResizeAnimation animation = new InputResizeAnimation(view, 0,
				view.getMeasuredHeight(), 0, view instanceof TextView ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen._12sdp), true);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(animation);
	}

	/**
	 * Resets every field with clear=true. Text fields are emptied, sex goes back to unchosen, the
	 * skin goes to index 0 without the slide, the rules box is unchecked, and error lines jump
	 * into place without animation.
	 */
	private void clearAllInputs() {
		setInputType(eInput.NICKNAME, eInputType.NORMAL, true, null);
		setInputType(eInput.PASS, eInputType.NORMAL, true, null);
		setInputType(eInput.CODE, eInputType.NORMAL, true, null);
		setInputType(eInput.PROMO, eInputType.NORMAL, true, null);
		setInputType(eInput.SEX, eInputType.NORMAL, true, null);
		setInputType(eInput.SKIN, eInputType.NORMAL, true, null);
		setInputType(eInput.RULES, eInputType.NORMAL, true, null);
	}

    /**
     * Устанавливает тип ввода для указанного поля.
     * <p>
     * Изменяет внешний вид поля (фон, текст, цвета), а также устанавливает сообщение об ошибке, если это необходимо.
     * Также может очищать поле ввода и блокировать его.
     *
     * @param input    Тип поля ввода. Определяет, какое поле будет изменено.
     * @param type     Тип ввода. Определяет, какой вид поля будет установлен (например, ошибка, блокировка).
     * @param clear    Если {@code true}, очищает поле ввода.
     * @param errorText Сообщение об ошибке. Если {@code null}, сообщение не изменяется.
     */
	private void setInputType(eInput input, eInputType type, boolean clear, String errorText) {
        // Each text-field input maps to its backgrounds, icon, inputs and error line. The nickname
        // has two of each because first and last names are separate fields.
        ImageView[] backs;
        ImageView image;
        EditText[] edits;
        ViewGroup layoutError;
        TextView textError;
		if (input == eInput.NICKNAME) {
		    backs = new ImageView[] {mLayoutNicknameBg, mLayoutNicknameBg2};
		    image = mLayoutNicknameImage;
		    edits = new EditText[] {mLayoutNicknameInput, mLayoutNicknameInput2};
		    layoutError = mLayoutNicknameError;
		    textError = mLayoutNicknameErrorText;
		} else if (input == eInput.PASS) {
            backs = new ImageView[] {mLayoutPassBg};
            image = mLayoutPassImage;
            edits = new EditText[] {mLayoutPassInput};
            layoutError = mLayoutPassError;
            textError = mLayoutPassErrorText;
        } else if (input == eInput.CODE) {
            backs = new ImageView[] {mLayoutCodeBg};
            image = mLayoutCodeImage;
            edits = new EditText[] {mLayoutCodeInput};
            layoutError = mLayoutCodeError;
            textError = mLayoutCodeErrorText;
        } else if (input == eInput.PROMO) {
            backs = new ImageView[] {mLayoutPromoBg};
            image = mLayoutPromoImage;
            edits = new EditText[] {mLayoutPromoInput};
            layoutError = mLayoutPromoError;
            textError = mLayoutPromoErrorText;
        } else if (input == eInput.SEX) {
		    // With clear, sex goes back to unchosen and both backgrounds switch at once. The error
		    // text is not shown for SEX, SKIN or RULES; only the look changes.
		    if (clear) {
		        mSelectedSex = eSex.TRANSGENDER;

		        mLayoutSexMaleBg.setImageResource(type == eInputType.ERROR ? R.drawable.auth_bg_error : R.drawable.auth_bg_email);
		        mLayoutSexFemaleBg.setImageResource(type == eInputType.ERROR ? R.drawable.auth_bg_error : R.drawable.auth_bg_email);

		    } else {

		        // Without clear, only the backgrounds of buttons that are not chosen fade to the
		        // new look, so a chosen button keeps its selected background even on an error.
		        if (mSelectedSex != eSex.MALE) {
			        mLayoutSexMaleBg.clearAnimation();
			        mLayoutSexMaleBg.animate().alpha(0).setDuration(150)
					        .withEndAction(new Runnable() {
						        @Override
						        public void run() {
							        mLayoutSexMaleBg.setImageResource(type == eInputType.ERROR ? R.drawable.auth_bg_error : R.drawable.auth_bg_email);
							        mLayoutSexMaleBg.animate().alpha(1).setDuration(150).start();
						        }
					        }).start();
		        }
		        if (mSelectedSex != eSex.FEMALE) {
			        mLayoutSexFemaleBg.clearAnimation();
			        mLayoutSexFemaleBg.animate().alpha(0).setDuration(150)
					        .withEndAction(new Runnable() {
						        @Override
						        public void run() {
							        mLayoutSexFemaleBg.setImageResource(type == eInputType.ERROR ? R.drawable.auth_bg_error : R.drawable.auth_bg_email);
							        mLayoutSexFemaleBg.animate().alpha(1).setDuration(150).start();
						        }
					        }).start();
		        }

            }

			// Возвращаем здесь, именно -- здесь
			return;
		} else if (input == eInput.SKIN) {
			// The type is not used for the skin. clear resets the index to 0 and loads the picture
			// without the slide; otherwise the current skin replays with the slide.
			if (clear) mSelectedSkin = 0;
			selectSkin(mSelectedSkin, true, !clear);

			// Возвращаем здесь, именно -- здесь
			return;
		} else if (input == eInput.RULES) {
		    if (clear) mLayoutRulesCheckbox.setChecked(false);
			// The checkbox drawable is the only error signal for the rules.
			mLayoutRulesCheckbox.setButtonDrawable(type == eInputType.ERROR ? R.drawable.checkbox_launcher_error : R.drawable.checkbox_launcher);

			// Возвращаем здесь, именно -- здесь
			return;
		} else return;

		// Emptying the text fires the field's TextWatcher, which itself calls setInputType with
		// NORMAL before this call goes on to apply the requested look.
		if (clear) for (EditText edit : edits) edit.setText("");
		// A null error text keeps the old message, which is moved out of place below rather than
		// erased.
		if (errorText != null) textError.setText(errorText);

        // All three looks keep the error line VISIBLE and differ only in its vertical offset:
        // _12sdp for NORMAL and BLOCKED, 0 for ERROR. With clear the offset is set at once;
        // otherwise it moves over 300 ms.
        if (type == eInputType.NORMAL) {
            for (ImageView back : backs) back.setImageResource(R.drawable.auth_bg_email);

            image.clearAnimation();
            if (clear) image.setAlpha(1f);
            else image.animate().alpha(1f).setDuration(150).start();

            for (EditText edit : edits) {
                edit.setEnabled(true);
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.setTextColor(Color.WHITE);
            }
            layoutError.setVisibility(View.VISIBLE);

            layoutError.clearAnimation();
            if (clear) layoutError.setTranslationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp));
            else layoutError.animate().translationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp))
                    .setDuration(300).start();
        } else if (type == eInputType.BLOCKED) {
            for (ImageView back : backs) back.setImageResource(R.drawable.auth_bg_email);

            image.clearAnimation();
            // BLOCKED dims the icon to 0.2 alpha and the text to 0x33FFFFFF, white at 51/255
            // opacity. It also makes the inputs disabled and unfocusable, so the user cannot edit
            // them.
            if (clear) image.setAlpha(0.2f);
            else image.animate().alpha(0.2f).setDuration(150).start();

            for (EditText edit : edits) {
                edit.setEnabled(false);
                edit.setFocusable(false);
                edit.setFocusableInTouchMode(false);
                edit.setTextColor(0x33FFFFFF);
            }
            layoutError.setVisibility(View.VISIBLE);

            layoutError.clearAnimation();
            if (clear) layoutError.setTranslationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp));
            else layoutError.animate().translationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp))
                    .setDuration(300).start();
        } else if (type == eInputType.ERROR) {
            for (ImageView back : backs) back.setImageResource(R.drawable.auth_bg_error);

            image.clearAnimation();
            if (clear) image.setAlpha(1f);
            else image.animate().alpha(1f).setDuration(150).start();

            for (EditText edit : edits) {
                edit.setEnabled(true);
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.setTextColor(Color.WHITE);
            }
            layoutError.setVisibility(View.VISIBLE);

            layoutError.clearAnimation();
            if (clear) layoutError.setTranslationY(0f);
            else layoutError.animate().translationY(0f).setDuration(300).start();
        }

	}
	
	
	/**
	 * Same as the three-argument form with the slide animation on.
	 */
	void selectSkin(int skin, boolean next) {
	    selectSkin(skin, next, true);
    }
	
	/**
	 * Picks the skin array by sex and wraps the index: below 0 goes to the last entry, and past
	 * the end goes to 0. For example, male index 4 plus one becomes 0, and female index 0 minus
	 * one becomes 1. The chosen index is stored before any image loads.
	 */
	void selectSkin(int skin, final boolean next, boolean anim) {
		int[] array;
		
		if (mSelectedSex != eSex.FEMALE) {
			array = mMaleSkins;
		} else {
			array = mFemaleSkins;
		}
		
		if (skin < 0) {
			skin = array.length - 1;
		} else if (skin >= array.length) {
			skin = 0;
		}
		
		mSelectedSkin = skin;
		
		// Without animation the picture is cleared and the new one is requested. The response only
		// sets the drawable.
		if (!anim) {
            mLayoutSkinImage.setImageDrawable(null);
			mContext.getNetworkManager().addImageRequestToQueue(this, mContext.getNetworkDatabase().getSkinUrl(array[mSelectedSkin]), new NetworkManager.ImageResponseListener() {
				@Override
				public void onResponse(Drawable response) {
					mLayoutSkinImage.setImageDrawable(response);
				}
			});
			
			return;
		}
		
		final int[] skins = array;
		
		mLayoutSkinImage.clearAnimation();
		mLayoutSkinImage.setTranslationX(0f);
		mLayoutSkinImage.setAlpha(1f);
		// next=true slides the old picture left by its width, and false slides it right. The new
		// picture later enters from the opposite side.
		mLayoutSkinImage.animate().alpha(0f).translationX((next ? -1 : 1) * mLayoutSkinImage.getWidth()).setDuration(150)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						mLayoutSkinImage.setImageDrawable(null);
						// The index is read when the 150 ms slide ends, so a tap during the slide
						// makes this load the newer skin.
						mContext.getNetworkManager().addImageRequestToQueue(CharacterFragment.this, mContext.getNetworkDatabase().getSkinUrl(skins[mSelectedSkin]), new NetworkManager.ImageResponseListener() {
							@Override
							public void onResponse(Drawable response) {
								mLayoutSkinImage.setImageDrawable(response);
								mLayoutSkinImage.setTranslationX((next ? 1 : -1) * mLayoutSkinImage.getWidth());
								mLayoutSkinImage.animate().alpha(1f).translationX(0f).setDuration(150).start();
							}
						});
					}
				}).start();
	}

	/**
	 * Shared handler for continue, recover and resend. Resend taps are ignored while the countdown
	 * runs. A request is sent only when both name parts are non-empty; otherwise the nickname
	 * shows an error naming the missing part.
	 */
	@Override
	public void onClick(View v) {

		if (v == mLayoutCodeSend && mCodeSendSeconds > 0) return;
        if (mLayoutNicknameInput.length() > 0 && mLayoutNicknameInput2.length() > 0) {
            hideKeyboard();

            // All three listeners are removed so repeated taps cannot send again. setupState
            // re-attaches them once the reply has been handled.
            mLayoutContinue.setOnClickListener(null);
            mLayoutPassRecover.setOnClickListener(null);
            mLayoutCodeSend.setOnClickListener(null);

            // Stays "none" for any view other than the three shown.
            String action = "none";

            if (v == mLayoutContinue) action = "continue";
            else if (v == mLayoutPassRecover) action = "pass_recover";
            else if (v == mLayoutCodeSend) action = "code_resend";

            List<NameValuePair> nvps = new LinkedList<>();

            // Every field is sent whatever the step, hidden fields included. For example, a MAIN
            // request carries type "main", empty pass and code, sex "transgender", skin "0" and
            // rules "false".
            nvps.add(new BasicNameValuePair("type", mState.name().toLowerCase(Locale.ROOT)));
            nvps.add(new BasicNameValuePair("action", action));
            // The two name parts are joined with an underscore, so "John" and "Smith" are sent as
            // "John_Smith".
            nvps.add(new BasicNameValuePair("nickname", mLayoutNicknameInput.getText().toString() + "_" + mLayoutNicknameInput2.getText().toString()));
            nvps.add(new BasicNameValuePair("pass", mLayoutPassInput.getText().toString()));
            nvps.add(new BasicNameValuePair("code", mLayoutCodeInput.getText().toString()));
            nvps.add(new BasicNameValuePair("promo", mLayoutPromoInput.getText().toString()));
            nvps.add(new BasicNameValuePair("sex", mSelectedSex.name().toLowerCase(Locale.ROOT)));
            nvps.add(new BasicNameValuePair("skin", String.valueOf(mSelectedSkin)));
            nvps.add(new BasicNameValuePair("rules", String.valueOf(mLayoutRulesCheckbox.isChecked())));

            // Saved server data is appended after the fixed fields. A saved key equal to a fixed
            // name adds a second pair and does not replace the first.
            for (Map.Entry<String, String> entry : mSavedDataMap.entrySet()) {
                nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }

            sendRemoteRequest(nvps);
        } else {
            // An empty first name gives the first-name message. Otherwise the last name is the
            // empty part. If both are empty, the message asks for both.
            if (mLayoutNicknameInput.length() > 0 || mLayoutNicknameInput2.length() > 0)
                if (mLayoutNicknameInput.length() <= 0)
                    setInputType(eInput.NICKNAME, eInputType.ERROR, false, "Введите имя!");
                else
                    setInputType(eInput.NICKNAME, eInputType.ERROR, false, "Введите фамилию!");
            else
                setInputType(eInput.NICKNAME, eInputType.ERROR, false, "Введите имя и фамилию!");
        }
	}

	/**
	 * Cancels this screen's earlier requests before queuing the new one, so a reply to an older
	 * request is not handled. The reply is a JSON object with optional "errors", "actions" and
	 * "next_type".
	 */
	private void sendRemoteRequest(List<NameValuePair> params) {

		mContext.getNetworkManager().removeAllObjectRequests(this);
		
		mContext.getNetworkManager().addStringRequestToQueue(this, mContext.getNetworkDatabase().getCharacterUrl(),
				params, false, true, 1000, new NetworkManager.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseObject = new JSONObject(response);
							// A non-empty errors array is handled on its own. Each entry restyles
							// its field, then setupState runs with the current step to re-attach
							// the buttons, and actions and next_type are skipped. An empty array
							// falls through to the actions.
							if (responseObject.has("errors") && !responseObject.isNull("errors")) {
								JSONArray errorsArray = responseObject.getJSONArray("errors");
								if (errorsArray.length() > 0) {
									for (int i = 0; i < errorsArray.length(); i++) {
										JSONObject error = errorsArray.getJSONObject(i);
										
										String type, tr;

										// isNull is also true for a missing key, so an entry
										// without a type becomes a dialog and one without text
										// gets the generic message.
										if (error.isNull("type")) {
										    type = "dialog";
                                        } else {
                                            type = error.getString("type");
                                        }

                                        if (error.isNull("text")) {
                                            tr = "Неизвестная ошибка!";
                                        } else {
                                            tr = error.getString("text");
                                        }
										
										// Type values not listed here match no case and are
										// ignored.
										switch (type) {
                                            case "nickname":
                                                setInputType(eInput.NICKNAME, eInputType.ERROR, false, tr);
                                                break;

                                            case "pass":
                                                setInputType(eInput.PASS, eInputType.ERROR, false, tr);
                                                break;

                                            case "code":
                                                setInputType(eInput.CODE, eInputType.ERROR, false, tr);
                                                break;

                                            case "promo":
                                                setInputType(eInput.PROMO, eInputType.ERROR, false, tr);
                                                break;

                                            case "sex":
                                                setInputType(eInput.SEX, eInputType.ERROR, false, tr);
                                                break;

                                            case "skin":
                                                setInputType(eInput.SKIN, eInputType.ERROR, false, tr);
                                                break;

                                            case "rules":
                                                setInputType(eInput.RULES, eInputType.ERROR, false, tr);
                                                break;

                                            case "dialog":
                                                ((DialogFragment) mContext.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_alert, tr, "Понятно", "", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                                                    }
                                                }, null);
                                                break;
                                        }
                                    }
									
									setupState(mState);
									return;
								}
							}

							// Actions run in array order. A later SAVE_TEMP_DATA overwrites
							// earlier values for the same keys, and CLEAR_TEMP_DATA empties the
							// map only at its own position in the order.
							if (responseObject.has("actions") && !responseObject.isNull("actions")) {
								JSONArray actionsArray = responseObject.getJSONArray("actions");
								if (actionsArray.length() > 0) {
									for (int i = 0; i < actionsArray.length(); i++) {
										JSONObject action = actionsArray.getJSONObject(i);
										
										// A type that is not an eAction name makes valueOf throw
										// IllegalArgumentException. The catch below then skips the
										// remaining actions and the step change.
										eAction actionType = eAction.valueOf(action.getString("type").toUpperCase(Locale.ROOT));
										
										if (actionType == eAction.RESEND_TIME) {
											// Read into the field that the countdown shows and
											// onClick checks.
											mCodeSendSeconds = action.getInt("seconds");
										} else if (actionType == eAction.CLEAR_TEMP_DATA) {
											mSavedDataMap.clear();
										} else if (actionType == eAction.SAVE_TEMP_DATA) {
											for (Iterator<String> iterator = action.getJSONObject("data").keys(); iterator.hasNext(); ) {
												String key = iterator.next();
												mSavedDataMap.put(key, action.getJSONObject("data").getString(key));
											}
										} else if (actionType == eAction.SAVE_CHAR) {
											// Drops the cached server list and tells the main,
											// cabinet and server list screens their data changed.
											mContext.getNetworkManager().removeCacheFromUrl(mContext.getNetworkDatabase().getServersUrl());
											mContext.notifyDataChangedByUI(MainFragment.class);
											mContext.notifyDataChangedByUI(CabinetFragment.class);
											mContext.notifyDataChangedByUI(ServerListFragment.class);
										}
									}
								}
							}

                            // Without next_type the step stays the same, and setupState only
                            // re-attaches the buttons. A value of "none" becomes NONE, which
                            // closes the screen. "password_code" becomes PASSWORD_CODE.
                            eState next = mState;

                            if (responseObject.has("next_type") && !responseObject.isNull("next_type")) {
                                next = eState.valueOf(responseObject.getString("next_type").toUpperCase(Locale.ROOT));
                            }

							setupState(next);
							
						} catch (JSONException | IllegalArgumentException e) { e.printStackTrace(); }
					}
				}, null);
	}
	
	/**
	 * Ignored while a dialog is already shown, so back and close cannot stack dialogs. In MAIN or
	 * NONE the screen closes at once. In later steps a yes/no dialog asks first, with restore
	 * wording for the password steps and create wording for NEW_CHAR.
	 */
	private void hideCharacterRequest() {
		if (((DialogFragment)mContext.GetUI(DialogFragment.class)).isShow()) return;
		hideKeyboard();

		if (mState != eState.MAIN && mState != eState.NONE) {
            String text = "Вы хотите отменить создание персонажа?";
            if (mState == eState.PASSWORD || mState == eState.PASSWORD_CODE) {
                text = "Вы хотите отменить восстановление персонажа?";
            }

            ((DialogFragment) mContext.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_question, text, "Да", "Нет", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                    // Closing goes through setupState(NONE), which calls HideUI for this screen.
                    setupState(eState.NONE);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DialogFragment) mContext.GetUI(DialogFragment.class)).closeDialog();
                }
            });
        } else {
            setupState(eState.NONE);
        }
	}
	
	/**
	 * Removes every pending callback from the three handlers, so the countdown and delayed link
	 * animations cannot touch views after teardown.
	 */
	@Override
	protected void onDestroyView() {
		super.onDestroyView();
		
		mHandler.removeCallbacksAndMessages(null);
		mAdditionButtonsHandler.removeCallbacksAndMessages(null);
		mCodeTimerHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Slides the header down from one screen height above and the body up from one screen height
	 * below, both over 300 ms. It returns the fade-in animator to its caller.
	 */
	@Override
	protected ViewPropertyAnimator transactionShow() {
		mHandler.removeCallbacksAndMessages(null);

		Display display = mContext.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		mHeaderLayout.clearAnimation();
		mHeaderLayout.setTranslationY(-size.y);
		mHeaderLayout.animate().setDuration(300).translationY(0).start();

		mCharacterLayout.clearAnimation();
		mCharacterLayout.setTranslationY(size.y);
		mCharacterLayout.animate().setDuration(300).translationY(0).start();

		// Captions are preset to the MAIN text, so the animated caption change in setupState(MAIN)
		// finds nothing to change.
		mCaption1.setText("Введите имя и фамилию");
		mCaption2.setText("персонажа");

		// The nickname group is marked visible before the step is laid out, so setupWithAnim
		// leaves it alone and it appears at once.
		mLayoutNickname.setVisibility(View.VISIBLE);
		// Inputs are reset before setupState, so the step's own setInputType calls are the last to
		// style each field.
		clearAllInputs();
		setupState(mStartState);

		mView.clearAnimation();
		mView.setAlpha(0f);
		mView.setVisibility(View.VISIBLE);
		return mView.animate().alpha(1f).setDuration(300);
	}

	/**
	 * Reverse of transactionShow: the header slides up off screen and the body slides down, while
	 * the returned animator fades the view out over 300 ms.
	 */
	@Override
	protected ViewPropertyAnimator transactionHide() {
		mHandler.removeCallbacksAndMessages(null);

		Display display = mContext.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		mHeaderLayout.clearAnimation();
		mHeaderLayout.setTranslationY(0);
		mHeaderLayout.animate().setDuration(300).translationY(-size.y).start();

		mCharacterLayout.clearAnimation();
		mCharacterLayout.setTranslationY(0);
		mCharacterLayout.animate().setDuration(300).translationY(size.y).start();

		mView.clearAnimation();
		mView.setAlpha(1f);
		mView.setVisibility(View.VISIBLE);
		return mView.animate().alpha(0f).setDuration(300);
	}

	/**
	 * While shown, back is consumed and takes the same path as the close button, including the
	 * confirmation in later steps.
	 */
	@Override
	public boolean onBackPressed() {
		if (isShow()) {
			hideCharacterRequest();
			return true;
		}
		return false;
	}


	/**
	 * Always reports this screen as modal.
	 */
	@Override
	public boolean isModal() {
		return true;
	}
}
