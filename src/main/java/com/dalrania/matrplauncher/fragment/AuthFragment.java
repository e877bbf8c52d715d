/*
 * Drives a modal sign-in screen with two panels: a start panel offering mail, Google and VK
 * sign-in, and a mail panel whose captions, fields and links change with a subtype state. Each
 * user action goes out as form parameters to the auth URL through NetworkManager, and the JSON
 * reply decides what follows: per-field or dialog errors, server actions such as storing temporary
 * data or the session, and the next state and subtype to show. setupState has to run before
 * setupEmailState, because the latter does nothing unless the mail panel is current. Three
 * main-looper handlers own the delayed work (panel entrance, link toggling, the resend countdown),
 * and onDestroyView clears them.
 */
package com.dalrania.matrplauncher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.dalrania.matrplauncher.MainActivity;
import com.dalrania.matrplauncher.R;
import com.dalrania.matrplauncher.anim.InputResizeAnimation;
import com.dalrania.matrplauncher.animator.ButtonAnimator;
import com.dalrania.matrplauncher.manager.NetworkManager;
import com.dalrania.matrplauncher.views.CustomTypefaceSpan;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.yandex.metrica.YandexMetrica;

import java.util.Arrays;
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

public class AuthFragment extends LauncherUI implements View.OnClickListener
{

    // Handlers
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Owns the delayed show and hide of the password-recovery and code-resend links.
     * setupAdditionButtons clears it before posting, so only the latest pair of flags takes
     * effect.
     */
    private final Handler mAdditionButtonsHandler = new Handler(Looper.getMainLooper());
    /**
     * Ticks once a second while the resend link is wanted, rendering and decrementing
     * mCodeSendSeconds; it reposts itself until its callbacks are removed.
     */
    private final Handler mCodeTimerHandler = new Handler(Looper.getMainLooper());

    // Хранение данных
    private eState mState = eState.NONE; // Стадия по ТИПУ окна
    /**
     * Meaningful only while mState is EMAIL; setupEmailState compares a new subtype with this
     * value and rebuilds captions and fields only when they differ.
     */
    private eEmailState mEmailState = eEmailState.NONE; // Стадия по ПОДТИПУ окна
    /**
     * Key/value pairs the server hands over with SAVE_TEMP_DATA. They are appended after the fixed
     * parameters of each mail, Google and VK request, in key order because of the TreeMap. A key
     * equal to a fixed parameter name is therefore sent twice.
     */
    private NavigableMap<String, String> mSavedDataMap = new TreeMap<>(); // Словарь временнных данных
    /**
     * Set by a RESEND_TIME action and counted down by the timer in setupAdditionButtons; while it
     * is above zero, onClick ignores taps on the resend link.
     */
    private int mCodeSendSeconds = 0; // Время в секундах до повторной отправки кода

    // Стартовые стадии для показа окна
    private eState mStartState = eState.NONE;
    /**
     * Chosen by showAuth or showChangePass and applied in transactionShow. hideAuthRequest reads
     * it as well, so cancelling a change-password flow closes the screen instead of returning to
     * the start panel.
     */
    private eEmailState mStartEmailState = eEmailState.NONE;

    // мои элементы дизайна
    private ImageView mBtnClose; // кнопка "Назад"
    private ImageView mBtnFaq; // кнопка "помощь"
    private LinearLayout mBottomLayout; // нижний лэйаут
    private TextView mBottomFaqText; // Текст по центру снизу

    private LinearLayout mMainLayout; // лэйаут для начального окна
    private TextView mMainCaption1; // Заголовок, первая строка
    private TextView mMainCaption2; // Заголовок, вторая строка
    private TextView mMainInfo; // Текст описания
    private FrameLayout mMainEmailBtn; // Кнопка авторизации через цифровую почту
    private FrameLayout mMainGoogleBtn; // Кнопка авторизации через google
    private FrameLayout mMainVkBtn; // Кнопка авторизации через vk
    private TextView mMainPolicyText; // Текст с подсказкой о принятии условий

    private LinearLayout mEmailLayout; // email-лэйаут для ввода данных
    private TextView mEmailCaption1; // Заголовок, первая строка
    private TextView mEmailCaption2; // Заголовок, вторая строка
    private TextView mEmailInfo; // Текст описания

    private ViewGroup mEmailLayoutEmail; // лэйаут ввода email
    private ImageView mEmailLayoutEmailBg; // Задний фон ввода email
    private ImageView mEmailLayoutEmailImage; // Иконка ввода email
    private EditText mEmailLayoutEmailInput; // Поле ввода email
    private ViewGroup mEmailLayoutEmailError; // Обрботчик для подсказки ошибок ввода email
    private TextView mEmailLayoutEmailErrorText; // Текст для подсказки ошибок ввода email

    private ViewGroup mEmailLayoutPass; // Лэйаут ввода пароля
    private ImageView mEmailLayoutPassBg; // Задний фон ввода пароля
    private ImageView mEmailLayoutPassImage; // Иконка ввода пароля
    private EditText mEmailLayoutPassInput; // Поле ввода пароля
    private ViewGroup mEmailLayoutPassError; // Обработчик для подсказки ошибок ввода пароля
    private TextView mEmailLayoutPassErrorText; // Текст для подсказки ошибок ввода пароля
    private TextView mEmailLayoutPassRecover; // Кнопка: Забыли пароль

    private ViewGroup mEmailLayoutRepeatPass; // Лэйаут повторного ввода пароля
    private ImageView mEmailLayoutRepeatPassBg; // Задний фон повторного ввода пароля
    private ImageView mEmailLayoutRepeatPassImage; // Иконка повторного ввода пароля
    private EditText mEmailLayoutRepeatPassInput; // Поле повторного ввода пароля
    private ViewGroup mEmailLayoutRepeatPassError; // Обработчик для подсказки ошибок повторного ввода пароля
    private TextView mEmailLayoutRepeatPassErrorText; // Текст для подсказки ошибок повторного ввода пароля

    private ViewGroup mEmailLayoutCode; // Лэйаут ввода кода
    private ImageView mEmailLayoutCodeBg; // Задний фон ввода кода
    private ImageView mEmailLayoutCodeImage; // Иконка ввода кода
    private EditText mEmailLayoutCodeInput; // Поле ввода кода
    private ViewGroup mEmailLayoutCodeError; // Обработчик для подсказки ошибок ввода кода
    private TextView mEmailLayoutCodeErrorText; // Текст для подсказки ошибок ввода кода
    private TextView mEmailLayoutCodeSend; // Кнопка для повторной отправки кода

    private ViewGroup mEmailLayoutContinue; // Кнопка продолжения ввода

    /**
     * Only hands the activity to LauncherUI; the views come to exist later in onCreateView, so no
     * view field may be used before that.
     */
    public AuthFragment(MainActivity activity)
    {
        super(activity);
    }

    /**
     * Opens the screen at the start panel. An instance that is already shown is torn down first,
     * so the view is rebuilt from scratch. The subtype is NONE because setupEmailState ignores any
     * subtype while the state is MAIN.
     */
    public void showAuth()
    {
        if(isShow())
            onDestroyView();
        mStartState = eState.MAIN;
        mStartEmailState = eEmailState.NONE;
        super.showView();

        if (!isShow()) //если при старте окна ошибка
        {

        }
    }

    /**
     * Opens the screen straight into the mail panel at the old-password step. When mEmailState
     * differs from CHANGEPASS_OLD, the subtype switch in setupEmailState runs: it hides the email
     * field, shows the password field and brings in the recovery link.
     */
    public void showChangePass()
    {
        if(isShow())
            onDestroyView();
        mStartState = eState.EMAIL;
        mStartEmailState = eEmailState.CHANGEPASS_OLD;
        super.showView();

        if (!isShow()) //если при старте окна ошибка
        {

        }
    }

    @Override
    protected void onCreateView()
    {
        // Keeps a second call from inflating and attaching another copy of the layout while one is
        // shown.
        if(isShow())
            return;

        // Включение
        mView = (ViewGroup)((LayoutInflater)mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_auth, null);
        // The root is inflated without a parent and then added to the launcher container. Its
        // params are read back as FrameLayout.LayoutParams just below, so that cast requires the
        // container to hand out that type.
        mContext.getLauncherUI().addView(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Параметры
        FrameLayout.LayoutParams tParams = (FrameLayout.LayoutParams)mView.getLayoutParams();
        tParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mView.setLayoutParams(tParams);

        // Жесткий поиск
        mBtnClose = mView.findViewById(R.id.btn_close);
        mBtnFaq = mView.findViewById(R.id.btn_faq);
        mBottomLayout = mView.findViewById(R.id.auth_bottom);
        mBottomFaqText = mView.findViewById(R.id.faq_text);

        mMainLayout = mView.findViewById(R.id.auth_layout_main);
        mMainCaption1 = mView.findViewById(R.id.main_caption_1);
        mMainCaption2 = mView.findViewById(R.id.main_caption_2);
        mMainInfo = mView.findViewById(R.id.main_info);
        mMainEmailBtn = mView.findViewById(R.id.main_btn_email);
        mMainGoogleBtn = mView.findViewById(R.id.main_btn_google);
        mMainVkBtn = mView.findViewById(R.id.main_btn_vk);
        mMainPolicyText = mView.findViewById(R.id.policy_text);

        mEmailLayout = mView.findViewById(R.id.auth_layout_email);
        mEmailCaption1 = mView.findViewById(R.id.email_caption_1);
        mEmailCaption2 = mView.findViewById(R.id.email_caption_2);
        mEmailInfo = mView.findViewById(R.id.email_info);

        mEmailLayoutEmail = mView.findViewById(R.id.email_layout_email);
        mEmailLayoutEmailBg = mView.findViewById(R.id.email_layout_email_bg);
        mEmailLayoutEmailImage = mView.findViewById(R.id.email_layout_email_image);
        mEmailLayoutEmailInput = mView.findViewById(R.id.email_layout_email_input);
        mEmailLayoutEmailError = mView.findViewById(R.id.email_layout_email_error);
        mEmailLayoutEmailErrorText = mView.findViewById(R.id.email_layout_email_error_text);

        mEmailLayoutPass = mView.findViewById(R.id.email_layout_pass);
        mEmailLayoutPassBg = mView.findViewById(R.id.email_layout_pass_bg);
        mEmailLayoutPassImage = mView.findViewById(R.id.email_layout_pass_image);
        mEmailLayoutPassInput = mView.findViewById(R.id.email_layout_pass_input);
        mEmailLayoutPassError = mView.findViewById(R.id.email_layout_pass_error);
        mEmailLayoutPassErrorText = mView.findViewById(R.id.email_layout_pass_error_text);
        mEmailLayoutPassRecover = mView.findViewById(R.id.email_layout_pass_recover);

        mEmailLayoutRepeatPass = mView.findViewById(R.id.email_layout_repeat_pass);
        mEmailLayoutRepeatPassBg = mView.findViewById(R.id.email_layout_repeat_pass_bg);
        mEmailLayoutRepeatPassImage = mView.findViewById(R.id.email_layout_repeat_pass_image);
        mEmailLayoutRepeatPassInput = mView.findViewById(R.id.email_layout_repeat_pass_input);
        mEmailLayoutRepeatPassError = mView.findViewById(R.id.email_layout_repeat_pass_error);
        mEmailLayoutRepeatPassErrorText = mView.findViewById(R.id.email_layout_repeat_pass_error_text);

        mEmailLayoutCode = mView.findViewById(R.id.email_layout_code);
        mEmailLayoutCodeBg = mView.findViewById(R.id.email_layout_code_bg);
        mEmailLayoutCodeImage = mView.findViewById(R.id.email_layout_code_image);
        mEmailLayoutCodeInput = mView.findViewById(R.id.email_layout_code_input);
        mEmailLayoutCodeError = mView.findViewById(R.id.email_layout_code_error);
        mEmailLayoutCodeErrorText = mView.findViewById(R.id.email_layout_code_error_text);
        mEmailLayoutCodeSend = mView.findViewById(R.id.email_layout_code_send);

        mEmailLayoutContinue = mView.findViewById(R.id.email_layout_continue);

        // цикл анимации кнопок
        mBtnClose.setOnTouchListener(new ButtonAnimator(mContext, mBtnClose));
        // Close does not always leave at once: hideAuthRequest may step back one level or ask for
        // confirmation first.
        mBtnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideAuthRequest();
            }
        });

        //цикл анимации кнопок
        mBtnFaq.setOnTouchListener(new ButtonAnimator(mContext, mBtnFaq));
        mBtnFaq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The keyboard is dropped before the FAQ screen opens over this one, so it does
                // not stay up above the FAQ.
                hideKeyboard();
                mContext.OpenUI(FaqFragment.class);
            }
        });

        SpannableString tFaqStr = new SpannableString("Проблемы? Мы можем вам помочь!");
        // Offset 10 is the length of the first sentence plus its space (9 + 1). Only the offer of
        // help after it gets the medium font and the underline.
        tFaqStr.setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(mContext, R.font.ttnorms_medium)), 10, tFaqStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tFaqStr.setSpan(new UnderlineSpan(), 10, tFaqStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBottomFaqText.setText(tFaqStr);
        // Tapping the bottom text does the same as the FAQ button.
        mBottomFaqText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideKeyboard();
                mContext.OpenUI(FaqFragment.class);
            }
        });

        SpannableString tStr = new SpannableString("Забыли пароль?");
        tStr.setSpan(new UnderlineSpan(), 0, tStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEmailLayoutPassRecover.setText(tStr);

        tStr = new SpannableString("Не пришёл код? Отправить повторно");
        // Offset 15 is the length of the question plus its trailing space. Only the resend phrase
        // is underlined, and the countdown in setupAdditionButtons greys its seconds from the same
        // offset.
        tStr.setSpan(new UnderlineSpan(), 15, tStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEmailLayoutCodeSend.setText(tStr);

        // Подписка на события ввода текста
        mEmailLayoutEmailInput.addTextChangedListener(new LocalWatcher(eInput.EMAIL));
        // Each field gets its own watcher tagged with its eInput, so editing one field resets only
        // that field's look.
        mEmailLayoutPassInput.addTextChangedListener(new LocalWatcher(eInput.PASS));
        mEmailLayoutRepeatPassInput.addTextChangedListener(new LocalWatcher(eInput.PASS_REPEAT));
        mEmailLayoutCodeInput.addTextChangedListener(new LocalWatcher(eInput.CODE));

        // Скрываем фрагмент
        mSavedDataMap.clear();
        // The view ends hidden, with both states at NONE and no saved data. Resetting mState
        // matters: setupState rebuilds a panel only when the requested state differs from mState,
        // and transactionShow later applies the start states and fades the root in.
        mCodeSendSeconds = 0;
        mMainLayout.setVisibility(View.GONE);
        mEmailLayout.setVisibility(View.GONE);
        mState = eState.NONE;
        mEmailState = eEmailState.NONE;
        mView.setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard using the window token of whatever view holds focus in the activity;
     * when nothing is focused, it does nothing.
     */
    private void hideKeyboard()
    {
        if(mContext.getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Switches between the start and mail panels. NONE closes the whole screen through HideUI and
     * leaves mState as it was. Any other value drops the keyboard and this fragment's queued
     * requests; a panel is rebuilt only when the value differs from mState, and entering either
     * panel empties mSavedDataMap. While the start panel is current, its three button listeners
     * are bound again on each call.
     */
    private void setupState(eState type)
    {
        // Выходим если пользователь вышел сам
        if(type == eState.NONE)
        {
            mContext.HideUI(AuthFragment.class);
            return;
        }

        // Скрываем клавиатуру и перезапросы
        hideKeyboard();
        // Drops requests this fragment still has queued before the screen changes, so a reply
        // meant for the previous panel is not handled afterwards.
        mContext.getNetworkManager().removeAllObjectRequests(this);

        // Стадия уже идентична
        if(type == mState)
        {

        }
        // Подготовка к новой стадии
        else
        {
            // The outgoing panel is sent out before mState changes, because hideCurrentState picks
            // which panel to animate from mState.
            hideCurrentState();
            mState = type;

            // Главное окно
            if(mState == eState.MAIN)
            {
                mMainLayout.clearAnimation();
                mMainLayout.setAlpha(0);
                mMainLayout.setVisibility(View.VISIBLE);
                // Posted instead of run inline: the panel was GONE until the line above, so its
                // width, used as the slide-in start offset, may still be zero before the next
                // layout pass. The start panel enters from the left, opposite to the mail panel.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMainLayout.setTranslationX(-mMainLayout.getWidth());
                        mMainLayout.animate()
                                .alpha(1f)
                                .translationX(0)
                                .setDuration(300)
                                .start();
                    }
                });

                // LinkMovementMethod makes the two HTML links tappable. The link colour is opaque
                // white and the tap highlight is transparent, so no coloured box flashes over the
                // text.
                mMainPolicyText.setText(Html.fromHtml(
                        "Продолжая, вы принимаете <a href='https://project.example/offerta'>Договор-оферту</a> и подтверждаете, "
                      + "что прочли <a href='https://project.example/privacy'>Политику конфиденциальности</a>."));
                mMainPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
                mMainPolicyText.setLinkTextColor(0xFFFFFFFF);
                mMainPolicyText.setHighlightColor(Color.TRANSPARENT);

                // Очищаем словарь
                mSavedDataMap.clear();
                // Because the subtype becomes MAIN here, the email button's later
                // setupEmailState(MAIN) sees no change and skips its switch. That is why the EMAIL
                // branch below lays out the mail panel by hand.
                mEmailState = eEmailState.MAIN;
            }
            // Окно ввода данных
            else if(mState == eState.EMAIL)
            {
                mEmailLayout.clearAnimation();
                mEmailLayout.setAlpha(0);
                mEmailLayout.setVisibility(View.VISIBLE);
                // Same deferred start as the start panel, but the mail panel slides in from the
                // right.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mEmailLayout.setTranslationX(mEmailLayout.getWidth());
                        mEmailLayout.animate()
                                .alpha(1f)
                                .translationX(0)
                                .setDuration(300)
                                .start();
                    }
                });

                // Надписи
                mEmailCaption1.setText("Вход");
                // Captions and fields are set here directly instead of through setupEmailState,
                // which skips its switch when the subtype is already MAIN; these texts match that
                // method's MAIN case.
                mEmailCaption2.setText("через почту");
                mEmailInfo.setText("Введите почтовый адрес чтобы продолжить процесс регистрации или авторизации аккаунта в игре.");

                // Сброс полей
                mSavedDataMap.clear();
                // Only the email field is shown, and the other three go GONE at once without
                // animation. clearAllInputs then empties all four and resets them to NORMAL.
                mEmailLayoutEmail.setVisibility(View.VISIBLE);
                mEmailLayoutPass.setVisibility(View.GONE);
                mEmailLayoutRepeatPass.setVisibility(View.GONE);
                mEmailLayoutCode.setVisibility(View.GONE);

                // Очистка ввода
                clearAllInputs();
            }
        }

        // Слушатели по стадиям
        if(mState == eState.MAIN)
        {
            // Each call while the start panel is current installs a fresh ButtonAnimator and click
            // listener on all three buttons.
            mMainEmailBtn.setOnTouchListener(new ButtonAnimator(mContext, mMainEmailBtn));
            mMainEmailBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Order matters here: setupState(EMAIL) has to make the mail panel current
                    // first, or setupEmailState returns without doing anything.
                    setupState(eState.EMAIL);
                    setupEmailState(eEmailState.MAIN);
                }
            });

            mMainGoogleBtn.setOnTouchListener(new ButtonAnimator(mContext, mMainGoogleBtn));
            mMainGoogleBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With a previously signed-in Google account, the client signs out first and
                    // launches the sign-in intent only once signing out completes, so the user
                    // picks an account again. Without such an account, the intent is launched at
                    // once.
                    if(GoogleSignIn.getLastSignedInAccount(mContext) != null)
                    {
                        mContext.getGoogleSignInClient().signOut().addOnCompleteListener(mContext, new OnCompleteListener<Void>()
                        {
                            @Override
                            public void onComplete(Task<Void> task)
                            {
                                // После выхода из прошлого аккаунта запускаем вход заново
                                Intent signInIntent = mContext.getGoogleSignInClient().getSignInIntent();
                                mGoogleResultLauncher.launch(signInIntent);
                            }
                        });
                    }
                    else
                    {
                        // Аккаунта нет, сразу запускаем вход
                        Intent signInIntent = mContext.getGoogleSignInClient().getSignInIntent();
                        mGoogleResultLauncher.launch(signInIntent);
                    }
                }
            });

            mMainVkBtn.setOnTouchListener(new ButtonAnimator(mContext, mMainVkBtn));
            mMainVkBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Starts VK login with the email scope. The result comes back through
                    // onActivityResult further down, not through a listener here.
                    VK.login(mContext, Arrays.asList(VKScope.EMAIL));
                }
            });
        }
    }

    /**
     * Slides the current panel out toward the side it came from (start panel to the left, mail
     * panel to the right) while fading it, then sets it GONE after the 300 ms animation. Alpha and
     * offset are reset first, so an interrupted entrance does not make the exit start halfway.
     * With mState NONE, nothing is animated.
     */
    private void hideCurrentState()
    {
        // Стандартная анимация скрытия
        if(mState == eState.MAIN)
        {
            mMainLayout.clearAnimation();
            mMainLayout.setAlpha(1);
            mMainLayout.setTranslationX(0);
            mMainLayout.setVisibility(View.VISIBLE);
            mMainLayout.animate()
                    .alpha(0)
                    .translationX(-mMainLayout.getWidth())
                    .setDuration(300)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mMainLayout.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
        else if(mState == eState.EMAIL)
        {
            mEmailLayout.clearAnimation();
            mEmailLayout.setAlpha(1);
            mEmailLayout.setTranslationX(0);
            mEmailLayout.setVisibility(View.VISIBLE);
            mEmailLayout.animate()
                    .alpha(0)
                    .translationX(mEmailLayout.getWidth())
                    .setDuration(300)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mEmailLayout.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Applies a mail-panel subtype. The keyboard and queued requests are dropped even when the
     * state is not EMAIL. The continue and link listeners are bound again on each EMAIL call,
     * which is how reply handling restores what onClick removed. Captions, fields and links are
     * rebuilt only when the subtype changes, so field errors shown from a reply survive a call
     * with the same subtype.
     */
    private void setupEmailState(eEmailState type)
    {
        // Скрываем клавиатуру и перезапросы
        hideKeyboard();
        mContext.getNetworkManager().removeAllObjectRequests(this);

        // Стадия не та
        if(mState != eState.EMAIL)
            return;

        // Запоминаем прошлую подстадию
        eEmailState tPrevState = mEmailState;
        mEmailState = type;

        // Базовый алгоритм
        mEmailLayoutContinue.setVisibility(View.VISIBLE);
        mEmailLayoutContinue.setOnTouchListener(new ButtonAnimator(mContext, mEmailLayoutContinue));
        // The fragment itself handles the continue button and both links, and onClick tells them
        // apart by view identity.
        mEmailLayoutContinue.setOnClickListener(this);
        // The recovery link is clickable only in AUTH and CHANGEPASS_OLD, and the resend link only
        // in the two code subtypes; in other subtypes their listeners are cleared, even while a
        // link is still animating away.
        mEmailLayoutPassRecover.setOnClickListener(((mEmailState == eEmailState.AUTH) ||
                (mEmailState == eEmailState.CHANGEPASS_OLD)) ? this : null);
        mEmailLayoutCodeSend.setOnClickListener(((mEmailState == eEmailState.REGISTER_CODE) ||
                (mEmailState == eEmailState.RECOVERY_CODE)) ? this : null);

        // Уникальный алгоритм
        if(tPrevState != type)
        {
            // Надо скрыть кнопки с анимацией
            setupAdditionButtons(false, false);

            // Both links were just told to hide. Because setupAdditionButtons clears its handler
            // before posting, a later call in the same case replaces that request, as in AUTH,
            // REGISTER_CODE, RECOVERY_CODE and CHANGEPASS_OLD; the other cases keep both links
            // hidden.
            switch(mEmailState)
            {
                // Главный режим
                case MAIN:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Вход", "через почту" });

                    animateChangeText(
                            mEmailInfo,
                            "Введите почтовый адрес чтобы продолжить процесс регистрации или авторизации аккаунта в игре.");

                      // Основные поля
                      setupWithAnim(mEmailLayoutEmail);

                      // Only the email field stays. The hidden fields keep whatever look they last
                      // had, because only the email field is reset below.
                      hideWithAnim(mEmailLayoutPass);
                      hideWithAnim(mEmailLayoutRepeatPass);
                      hideWithAnim(mEmailLayoutCode);

                      // Поля в игнор
                      setInputType(eInput.EMAIL, eInputType.NORMAL, false, null);

                    break;

                // Авторизация
                case AUTH:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Авторизация", "через почту" });

                    animateChangeText(
                            mEmailInfo,
                            "Авторизуйтесь чтобы погрузиться в безграничные возможности нашей замечательной игры.");

                    // Основные поля
                    setupWithAnim(mEmailLayoutEmail);
                    setupWithAnim(mEmailLayoutPass);

                    hideWithAnim(mEmailLayoutRepeatPass);
                    hideWithAnim(mEmailLayoutCode);

                    // Кнопки
                    setupAdditionButtons(true, false);

                    // Поля в игнор
                    setInputType(eInput.EMAIL, eInputType.BLOCKED, false, null);
                    // The email entered on the previous step is locked without clearing, and the
                    // password field is emptied and made editable.
                    setInputType(eInput.PASS, eInputType.NORMAL, true, null);

                    break;

                // Регистрация (введите пароль)
                case REGISTER:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Регистрация", "через почту" });

                    animateChangeText(
                            mEmailInfo,
                            "Создайте профиль чтобы погрузиться в безграничные возможности нашей замечательной игры.");

                    // Основные поля
                    setupWithAnim(mEmailLayoutEmail);
                    setupWithAnim(mEmailLayoutPass);
                    setupWithAnim(mEmailLayoutRepeatPass);

                    hideWithAnim(mEmailLayoutCode);

                    // Поля в игнор
                    setInputType(eInput.EMAIL, eInputType.BLOCKED, false, null);
                    // Both password fields start empty and editable, and the email stays locked.
                    setInputType(eInput.PASS, eInputType.NORMAL, true, null);
                    setInputType(eInput.PASS_REPEAT, eInputType.NORMAL, true, null);

                    break;


                // Регистрация (введите код)
                case REGISTER_CODE:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Регистрация", "через почту" });

                    animateChangeText(
                            mEmailInfo,
                            "На Ваш почтовый адрес отправлен код, который нужно ввести в поле ниже.");

                    // Основные поля
                    setupWithAnim(mEmailLayoutEmail);
                    setupWithAnim(mEmailLayoutPass);
                    setupWithAnim(mEmailLayoutRepeatPass);
                    setupWithAnim(mEmailLayoutCode);

                    // Кнопки
                    setupAdditionButtons(false, true);

                    // Поля в игнор
                    setInputType(eInput.EMAIL, eInputType.BLOCKED, false, null);
                    // Email and both passwords stay visible but locked and uncleared, so their
                    // values are sent again together with the code; only the code field is emptied
                    // and editable.
                    setInputType(eInput.PASS, eInputType.BLOCKED, false, null);
                    setInputType(eInput.PASS_REPEAT, eInputType.BLOCKED, false, null);
                    setInputType(eInput.CODE, eInputType.NORMAL, true, null);

                    break;


                // Восстановления пароля (введите email)
                case RECOVERY:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Восстановление", "пароля" });

                    animateChangeText(
                            mEmailInfo,
                            "Введите адрес электронной почты Вашего аккаунта.");

                    // Основные поля
                    setupWithAnim(mEmailLayoutEmail);

                    // Recovery asks only for the address, so the email field is unlocked while the
                    // other three slide away.
                    hideWithAnim(mEmailLayoutPass);
                    hideWithAnim(mEmailLayoutRepeatPass);
                    hideWithAnim(mEmailLayoutCode);

                    // Поля в игнор
                    setInputType(eInput.EMAIL, eInputType.NORMAL, false, null);

                    break;


                // Восстановления пароля (введите код)
                case RECOVERY_CODE:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Восстановление", "пароля" });

                    animateChangeText(
                            mEmailInfo,
                            "На Ваш почтовый адрес отправлен код, который нужно ввести в поле ниже.");

                    // Основные поля
                    setupWithAnim(mEmailLayoutEmail);

                    hideWithAnim(mEmailLayoutPass);
                    hideWithAnim(mEmailLayoutRepeatPass);
                    setupWithAnim(mEmailLayoutCode);

                    // Кнопки
                    setupAdditionButtons(false, true);

                    // Поля в игнор
                    setInputType(eInput.EMAIL, eInputType.BLOCKED, false, null);
                    // The email stays locked, and only the emailed code can be typed.
                    setInputType(eInput.CODE, eInputType.NORMAL, true, null);

                    break;

                // Восстановления пароля (введите новый пароль)
                case RECOVERY_NEW_PASS:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Восстановление", "пароля"});

                    animateChangeText(
                            mEmailInfo,
                            "Задайте новый пароль своему аккаунту.");

                    // Основные поля
                    setupWithAnim(mEmailLayoutEmail);
                    setupWithAnim(mEmailLayoutPass);
                    setupWithAnim(mEmailLayoutRepeatPass);

                    hideWithAnim(mEmailLayoutCode);

                    // Поля в игнор
                    setInputType(eInput.EMAIL, eInputType.BLOCKED, false, null);
                    // The code field slides away, and the two new-password fields open empty under
                    // the locked email.
                    setInputType(eInput.PASS, eInputType.NORMAL, true, null);
                    setInputType(eInput.PASS_REPEAT, eInputType.NORMAL, true, null);

                    break;

                // Смена пароля (введите старый)
                case CHANGEPASS_OLD:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Смена", "пароля"});

                    animateChangeText(
                            mEmailInfo,
                            "Введите текущий пароль от аккаунта.");

                    // Основные поля
                    hideWithAnim(mEmailLayoutEmail);

                    // The change-password flow hides the email field, but onClick still sends
                    // whatever text it holds.
                    setupWithAnim(mEmailLayoutPass);

                    hideWithAnim(mEmailLayoutRepeatPass);
                    hideWithAnim(mEmailLayoutCode);

                    // Кнопки
                    setupAdditionButtons(true, false);


                    // Поля в игнор
                    setInputType(eInput.PASS, eInputType.NORMAL, true, null);

                    break;

                // Смена пароля (введите новый)
                case CHANGEPASS_NEW:

                    // Заголовки
                    animateChangeText(
                            // Интерфейс
                            new TextView[] { mEmailCaption1, mEmailCaption2 },
                            // Данные
                            new String[] { "Смена", "пароля"});

                    animateChangeText(
                            mEmailInfo,
                            "Введите новый пароль от аккаунта, а так же повторите его.");

                    // Основные поля
                    hideWithAnim(mEmailLayoutEmail);

                    setupWithAnim(mEmailLayoutPass);
                    setupWithAnim(mEmailLayoutRepeatPass);

                    hideWithAnim(mEmailLayoutCode);

                    // Поля в игнор
                    setInputType(eInput.PASS, eInputType.NORMAL, true, null);
                    // Both password fields are emptied for the new password and its repeat.
                    setInputType(eInput.PASS_REPEAT, eInputType.NORMAL, true, null);

                    break;
            }
        }
    }

    /**
     * Builds the request for the continue button and the two links. A tap on the resend link
     * during the countdown is ignored. Otherwise all three listeners are detached before sending,
     * so a second tap cannot queue another request; setupEmailState binds them again when the
     * reply is handled.
     */
    @Override
    public void onClick(View v)
    {
        // Время вышло?
        if(v == mEmailLayoutCodeSend)
        {
            // Example: after RESEND_TIME 60, the timer shows 60 down to 1. After the tick that
            // shows 1, the counter is already 0, so from then on a tap goes through.
            if(mCodeSendSeconds > 0)
                return;
        }

        // Спрятать клавиатуру
        hideKeyboard();

        // Убираем
        mEmailLayoutContinue.setOnClickListener(null);
        mEmailLayoutPassRecover.setOnClickListener(null);
        mEmailLayoutCodeSend.setOnClickListener(null);

        // Подготовка действия
        String tAction = "none";
        // Any other view leaves the action as none.
        if(v == mEmailLayoutContinue) tAction = "continue";
        if(v == mEmailLayoutPassRecover) tAction = "pass_recover";
        if(v == mEmailLayoutCodeSend) tAction = "code_resend";

        // Апи запрос
        List<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("type", "email"));
        // The subtype is sent as the lowercased enum name, so REGISTER_CODE becomes register_code;
        // renaming an eEmailState constant changes the request.
        params.add(new BasicNameValuePair("subtype", mEmailState.name().toLowerCase(Locale.ROOT)));
        params.add(new BasicNameValuePair("action", tAction));
        // All four fields are sent in every subtype, hidden and locked ones included, so the
        // values from earlier steps travel with each request.
        params.add(new BasicNameValuePair("email", mEmailLayoutEmailInput.getText().toString()));
        params.add(new BasicNameValuePair("pass", mEmailLayoutPassInput.getText().toString()));
        params.add(new BasicNameValuePair("repeat_pass", mEmailLayoutRepeatPassInput.getText().toString()));
        params.add(new BasicNameValuePair("code", mEmailLayoutCodeInput.getText().toString()));

        // Дополнительные данные
        for (Map.Entry<String, String> entry : mSavedDataMap.entrySet())
        {
            // Temporary server data is appended after the form fields.
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        // Запрос
        sendRemoteRequest(params);
    }

    /**
     * Queues the parameters to the auth URL from the network database, after dropping this
     * fragment's earlier queued requests. The reply is read in a fixed order: errors first, which
     * end handling when present, then actions, then the next state and subtype. Only a response
     * listener is passed, and the last argument is null.
     */
    private void sendRemoteRequest(List<NameValuePair> params)
    {
        // Подготовка
        mContext.getNetworkManager().removeAllObjectRequests(this);
        mContext.getNetworkManager().addStringRequestToQueue(
                this,
                mContext.getNetworkDatabase().getAuthUrl(),
                params,
                false,
                true,
                1000,
                new NetworkManager.StringResponseListener()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Any JSONException or IllegalArgumentException from the steps below ends
                        // in the catch, which puts the current state and subtype back.
                        try
                        {
                            // Парсим ответ
                            JSONObject jObj = new JSONObject(response);

                            // Есть ошибки
                            if(jObj.has("errors"))
                            {
                                // A missing, null or empty errors array falls through to the
                                // actions.
                                if(!jObj.isNull("errors"))
                                {
                                    JSONArray jArr = jObj.getJSONArray("errors");
                                    if(jArr.length() > 0)
                                    {
                                        for (int i = 0; i < jArr.length(); i++)
                                        {
                                            JSONObject jObject = jArr.getJSONObject(i);

                                            // A missing type defaults to a dialog, and missing
                                            // text to a generic message. A type that matches no
                                            // case below is skipped.
                                            String type = jObject.isNull("type") ? "dialog" : jObject.getString("type");
                                            String text = jObject.isNull("text") ? "Неизвестная ошибка!" : jObject.getString("text");
                                            switch (type)
                                            {
                                                // Each dialog-type error opens its own dialog, with
                                                // one button that only closes it.
                                                case "dialog":
                                                    ((DialogFragment)mContext.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_alert, text, "Понятно", "", new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();
                                                        }
                                                    }, null);
                                                    break;

                                                case "email":
                                                    // A field error turns that field red with the server
                                                    // text. Editing the field resets it to NORMAL
                                                    // through LocalWatcher.
                                                    setInputType(eInput.EMAIL, eInputType.ERROR, false, text);
                                                    break;

                                                case "pass":
                                                    setInputType(eInput.PASS, eInputType.ERROR, false, text);
                                                    break;

                                                case "repeat_pass":
                                                    setInputType(eInput.PASS_REPEAT, eInputType.ERROR, false, text);
                                                    break;

                                                case "code":
                                                    setInputType(eInput.CODE, eInputType.ERROR, false, text);
                                                    break;
                                            }
                                        }

                                        // Возвращаемся к исходным позиция и выходим
                                        setupState(mState);
                                        // Same state and subtype again: setupState only drops
                                        // requests and rebinds the start-panel buttons, and
                                        // setupEmailState rebinds the continue and link listeners
                                        // without rebuilding the fields. The red highlights set
                                        // above therefore stay visible.
                                        setupEmailState(mEmailState);
                                        return;
                                    }
                                }
                            }

                            // Действия
                            if(jObj.has("actions"))
                            {
                                if(!jObj.isNull("actions"))
                                {
                                    JSONArray jArr = jObj.getJSONArray("actions");
                                    if(jArr.length() > 0)
                                    {
                                        for (int i = 0; i < jArr.length(); i++)
                                        {
                                            JSONObject jObject = jArr.getJSONObject(i);
                                            // The action type is upper-cased and looked up by enum
                                            // name. An unknown name throws
                                            // IllegalArgumentException, caught below, after any
                                            // earlier actions in the array have already run.
                                            eAction tAction = eAction.valueOf(jObject.getString("type").toUpperCase(Locale.ROOT));

                                            if (tAction == eAction.RESEND_TIME)
                                            {
                                                // The timer picks up the new value on its next tick;
                                                // while it is above zero, the resend link stays
                                                // disabled in onClick.
                                                mCodeSendSeconds = jObject.getInt("seconds");
                                            }
                                            else if (tAction == eAction.CLEAR_TEMP_DATA)
                                            {
                               mSavedDataMap.clear();
                                            }
                                            else if (tAction == eAction.SAVE_TEMP_DATA)
                                            {
                                                // Each key of data is stored with its string value,
                                                // overwriting any earlier value under that key, and
                                                // is then sent with later requests.
                                                Iterator<String> dataKeyList = jObject.getJSONObject("data").keys();
                                                while (dataKeyList.hasNext())
                                                {
                                                    String tKey = dataKeyList.next();
                                                    mSavedDataMap.put(tKey, jObject.getJSONObject("data").getString(tKey));
                                                }
                                            }
                                            else if (tAction == eAction.SAVE_AUTH)
                                            {
                                                // Stores the account id and session hash. It then
                                                // reports a REGISTER event to YandexMetrica when
                                                // is_register is present and true, and an AUTH event
                                                // otherwise, clears the network cache and notifies
                                                // the activity. Leaving the screen still depends on
                                                // next_type.
                                                mContext.getAuthManager().setAuthData(
                                                            jObject.getInt("account_id"),
                                                            jObject.getString("session_hash"));

                                                if(jObject.has("is_register") && jObject.getBoolean("is_register"))
                                                    YandexMetrica.reportEvent("REGISTER");
                                                else
                                                    YandexMetrica.reportEvent("AUTH");

                                                mContext.getNetworkManager().clearCachedData();
                                                mContext.notifyDataChanged();
                                            }
                                        }
                                    }
                                }
                            }

                            // Стартовая позиция такова
                            eState tStartState = mState;
                            // Absent or null next_type and next_subtype keep the current values.
                            // Present ones are upper-cased and matched by enum name, so
                            // next_subtype register_code selects REGISTER_CODE.
                            eEmailState tStartEmailState = mEmailState;

                            // Следующая стадия
                            if(jObj.has("next_type"))
                            {
                                if(!jObj.isNull("next_type"))
                                    tStartState = eState.valueOf(jObj.getString("next_type").toUpperCase(Locale.ROOT));
                            }

                            // Следующая подстадия
                            if(jObj.has("next_subtype"))
                            {
                                if(!jObj.isNull("next_subtype"))
                                    tStartEmailState = eEmailState.valueOf(jObj.getString("next_subtype").toUpperCase(Locale.ROOT));
                            }

                            // Запускаем
                            setupState(tStartState);
                            // setupState runs first, so that switching into EMAIL lets
                            // setupEmailState act. With unchanged values, this pair only restores
                            // the listeners onClick removed.
                            setupEmailState(tStartEmailState);
                        }
                        catch (JSONException | IllegalArgumentException e)
                        {
                            // Malformed JSON, a missing required field or an unknown enum name
                            // ends up here.
                            e.printStackTrace();
                            // As after an error reply: the listeners that onClick removed come back.
                            setupState(mState);
                            setupEmailState(mEmailState);
                        }
                    }
                },
                null);
    }

    /**
     * Empties all four fields and resets each to NORMAL, with icon and error strip set at once
     * instead of animated.
     */
    private void clearAllInputs()
    {
        setInputType(eInput.EMAIL, eInputType.NORMAL, true, null);
        setInputType(eInput.PASS, eInputType.NORMAL, true, null);
        setInputType(eInput.PASS_REPEAT, eInputType.NORMAL, true, null);
        setInputType(eInput.CODE, eInputType.NORMAL, true, null);
    }

    /**
     * Gives one field one of three looks. NORMAL: editable, icon opaque, error strip moved down by
     * _12sdp. BLOCKED: disabled and unfocusable, icon at 0.2 alpha, dimmed text, strip moved down.
     * ERROR: error background, strip at offset 0. With clearText the text is emptied and icon and
     * strip jump to their targets; otherwise the icon animates over 150 ms and the strip over 300
     * ms. A null message keeps the previous error text.
     */
    private void setInputType(eInput input, eInputType state, boolean clearText, String message)
    {
        ImageView tBg;
        ImageView tImage;
        EditText tInput;
        ViewGroup tError;
        TextView tErrorText;

        // Picks that field's five views; an input without a branch returns without changes.
        if(input == eInput.EMAIL)
        {
            tBg = mEmailLayoutEmailBg;
            tImage = mEmailLayoutEmailImage;
            tInput = mEmailLayoutEmailInput;
            tError = mEmailLayoutEmailError;
            tErrorText = mEmailLayoutEmailErrorText;
        }
        else if(input == eInput.PASS)
        {
            tBg = mEmailLayoutPassBg;
            tImage = mEmailLayoutPassImage;
            tInput = mEmailLayoutPassInput;
            tError = mEmailLayoutPassError;
            tErrorText = mEmailLayoutPassErrorText;
        }
        else if(input == eInput.PASS_REPEAT)
        {
            tBg = mEmailLayoutRepeatPassBg;
            tImage = mEmailLayoutRepeatPassImage;
            tInput = mEmailLayoutRepeatPassInput;
            tError = mEmailLayoutRepeatPassError;
            tErrorText = mEmailLayoutRepeatPassErrorText;
        }
        else if(input == eInput.CODE)
        {
            tBg = mEmailLayoutCodeBg;
            tImage = mEmailLayoutCodeImage;
            tInput = mEmailLayoutCodeInput;
            tError = mEmailLayoutCodeError;
            tErrorText = mEmailLayoutCodeErrorText;
        }
        else
        {
            return; // Поля нет, выходим
        }

        // Очищаем поле?
        if(clearText)
            tInput.setText("");

        // Добавить сообщение?
        if(message != null)
            tErrorText.setText(message);

        // В зависимости от состояния
        if(state == eInputType.NORMAL)
        {
            // Фон
            tBg.setImageResource(R.drawable.auth_bg_email);

            // Картинка
            tImage.clearAnimation();
            if(clearText) tImage.setAlpha(1f);
            else tImage.animate().alpha(1f).setDuration(150).start();

            // Поле ввода
            tInput.setEnabled(true);
            tInput.setFocusable(true);
            tInput.setFocusableInTouchMode(true);
            tInput.setTextColor(0xFFFFFFFF);

            // Ошибка
            tError.setVisibility(View.VISIBLE);
            tError.clearAnimation();
            // In NORMAL and BLOCKED the strip moves down by _12sdp, and only ERROR brings it to
            // offset 0; it stays VISIBLE in all three looks.
            if(clearText) tError.setTranslationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp));
            else tError.animate().translationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp)).setDuration(300).start();
        }
        else if(state == eInputType.BLOCKED)
        {
            // Фон
            tBg.setImageResource(R.drawable.auth_bg_email);

            // Картинка
            tImage.clearAnimation();
            if(clearText) tImage.setAlpha(0.2f);
            else tImage.animate().alpha(0.2f).setDuration(150).start();

            // Поле ввода
            tInput.setEnabled(false);
            tInput.setFocusable(false);
            tInput.setFocusableInTouchMode(false);
            // A blocked field can neither be typed into nor take focus, but onClick still sends
            // its text.
            tInput.setTextColor(0x33FFFFFF);

            // Ошибка
            tError.setVisibility(View.VISIBLE);
            tError.clearAnimation();
            if(clearText) tError.setTranslationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp));
            else tError.animate().translationY(mContext.getResources().getDimensionPixelSize(R.dimen._12sdp)).setDuration(300).start();
        }
        else if(state == eInputType.ERROR)
        {
            // Фон
            tBg.setImageResource(R.drawable.auth_bg_error);

            // Картинка
            tImage.clearAnimation();
            if(clearText) tImage.setAlpha(1f);
            else tImage.animate().alpha(1f).setDuration(150).start();

            // Поле ввода
            tInput.setEnabled(true);
            tInput.setFocusable(true);
            tInput.setFocusableInTouchMode(true);
            tInput.setTextColor(0xFFFFFFFF);

            // Ошибка
            tError.setVisibility(View.VISIBLE);
            tError.clearAnimation();
            // Offset 0 is where the error text shows in place under the field.
            if(clearText) tError.setTranslationY(0);
            else tError.animate().translationY(0).setDuration(300).start();
        }
    }

    /**
     * Single-view form of the array version below.
     */
    private void animateChangeText(TextView textView, String text)
    {
        animateChangeText(new TextView[]{ textView }, new String[]{ text });
    }

    /**
     * Swaps texts in two steps. Each view fades while moving left by its own width over 150 ms,
     * then takes its new text, jumps right by its width and slides back in over another 150 ms.
     * Arrays of different lengths are ignored, and nothing runs when every view already equals its
     * target. If any view differs, all views in the array animate, even those whose text stays the
     * same.
     */
    private void animateChangeText(TextView[] textView, String[] text)
    {
        if(textView.length != text.length)
            return;

        // Есть что анимировать?
        boolean tNeedAnim = false;
        for (int i = 0; i < textView.length; i++)
        {
            if(!textView[i].getText().equals(text[i]))
            {
                tNeedAnim = true;
                break;
            }
        }

        // Нет? выходим
        if(!tNeedAnim)
            return;

        // Анимация
        for (int i = 0; i < textView.length; i++)
        {
            // A final copy of the index, so each end action updates its own view with its own
            // text.
            final int finalI = i;

            textView[i].clearAnimation();
            textView[i].setTranslationX(0);
            textView[i].setAlpha(1f);
            textView[i].animate()
                    .alpha(0)
                    .translationX(-textView[i].getWidth())
                    .setDuration(150)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            textView[finalI].setText(text[finalI]);

                            textView[finalI].clearAnimation();
                            textView[finalI].setTranslationX(textView[finalI].getWidth());
                            textView[finalI].setAlpha(0f);
                            // Second half: starting from the right edge at zero alpha, the view
                            // slides back to offset 0 while fading in.
                            textView[finalI].animate()
                                    .alpha(1f)
                                    .translationX(0)
                                    .setDuration(150)
                                    .start();
                        }
                    })
                    .start();
        }
    }

    /**
     * Shows or hides the recovery and resend links in timed steps. After 300 ms they animate in or
     * out. 150 ms later, any running animation is cancelled and the final visibility is set
     * directly. Then the countdown stops, and restarts if the resend link is wanted. Clearing the
     * handler first means a second call inside that window replaces the first.
     */
    private void setupAdditionButtons(boolean passRecover, boolean codeSend)
    {
        mAdditionButtonsHandler.removeCallbacksAndMessages(null);
        mAdditionButtonsHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // с анимацией новые
                if(passRecover)
                setupWithAnim(mEmailLayoutPassRecover);
                else
                    hideWithAnim(mEmailLayoutPassRecover);

                if(codeSend)
                    setupWithAnim(mEmailLayoutCodeSend);
                else
                    hideWithAnim(mEmailLayoutCodeSend);

                // убираем лишние
                mAdditionButtonsHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        for(TextView textView : new TextView[]{mEmailLayoutPassRecover, mEmailLayoutCodeSend})
                        {
                            if (textView.getAnimation() != null)
                            {
                                // The listener is detached before cancelling, so a cancelled show
                                // or hide fires no listener callbacks after the visibility is
                                // forced below.
                                textView.getAnimation().setAnimationListener(null);
                                textView.getAnimation().cancel();
                            }

                            textView.clearAnimation();
                        }

                        // The final visibility is set outright, so the links end in the requested
                        // state even if their animation was cut short.
                        mEmailLayoutPassRecover.setVisibility(passRecover ? View.VISIBLE : View.GONE);
                        mEmailLayoutCodeSend.setVisibility(codeSend ? View.VISIBLE : View.GONE);

                        // Запускаем ежесекундный таймер повторной отправки кода
                        mCodeTimerHandler.removeCallbacksAndMessages(null);
                        // Any earlier countdown is stopped above; when the resend link is hidden,
                        // no new one is started.
                        if(codeSend)
                        {
                            mCodeTimerHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Reposting in finally keeps the timer running even if a tick
                                    // throws; it stops only when mCodeTimerHandler is cleared.
                                    try
                                    {
                                        // Example with 3 seconds: ticks show 3, 2, 1, greyed from
                                        // offset 15, and the counter reaches 0 after the third.
                                        // The fourth tick brings back the underlined resend text,
                                        // which is then set again every second.
                                        if (mCodeSendSeconds > 0)
                                        {
                                            // Времени осталось
                                            SpannableString tStr = new SpannableString("Не пришёл код? " + mCodeSendSeconds + " секунд");
                                            tStr.setSpan(new ForegroundColorSpan(0xFFAAAAAA), 15, tStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            mEmailLayoutCodeSend.setText(tStr);

                                            // Вычитаем время из таймера
                                            mCodeSendSeconds--;
                                        }
                                        else
                                        {
                                            // Убираем стиль "времени"
                                            SpannableString tStr = new SpannableString("Не пришёл код? Отправить повторно");
                                            tStr.setSpan(new UnderlineSpan(), 15, tStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            mEmailLayoutCodeSend.setText(tStr);
                                        }
                                    }
                                    finally
                                    {
                                        // Перезапуск
                                        mCodeTimerHandler.postDelayed(this, 1000);
                                    }
                                }
                            });
                        }
                    }
                }, 150);
            }
        }, 300);
    }

    /**
     * Expands a hidden view into place; a view that is already VISIBLE is left alone. Any running
     * animation is cancelled with its listener removed, and the view is made visible and measured.
     * An InputResizeAnimation is then started with 0, the measured height, 0 and either 0 or
     * _12sdp, with false as its last flag, where hideWithAnim passes true. Texts take 150 ms,
     * other views 300 ms, both decelerating.
     */
    private void setupWithAnim(View view)
    {
        // И так появился
        if(view.getVisibility() == View.VISIBLE)
            return;

        if (view.getAnimation() != null)
        {
            view.getAnimation().setAnimationListener(null);
            view.getAnimation().cancel();
        }
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        // Text links are measured with WRAP_CONTENT in both directions and get no _12sdp extra.
        // Field groups use MATCH_PARENT for width.
        boolean isText = view instanceof TextView;

        if(!isText)
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        InputResizeAnimation animation = new InputResizeAnimation(view, 0, view.getMeasuredHeight(), 0,
                (isText) ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen._12sdp), false);
        animation.setDuration((isText) ? 150 : 300);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }

    /**
     * Counterpart of setupWithAnim for a VISIBLE view, with the same cancel and measure steps and
     * the same sizes. It passes true as the last animation flag and uses 300 ms for every kind of
     * view. A view that is not VISIBLE is skipped.
     */
    private void hideWithAnim(View view)
    {
        // Уже скрыл
        if(view.getVisibility() != View.VISIBLE)
            return;

        if (view.getAnimation() != null)
        {
            view.getAnimation().setAnimationListener(null);
            view.getAnimation().cancel();
        }
        view.clearAnimation();
        // The view is kept VISIBLE for the duration of the collapse. This method itself never sets
        // it GONE.
        view.setVisibility(View.VISIBLE);
        boolean isText = view instanceof TextView;

        if(!isText)
            view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        else
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        InputResizeAnimation animation = new InputResizeAnimation(view, 0, view.getMeasuredHeight(), 0,
                (isText) ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen._12sdp), true);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }

    /**
     * After the base teardown, clears all three handlers, so no posted slide-in, link toggle or
     * countdown tick touches the discarded views.
     */
    @Override
    protected void onDestroyView()
    {
        super.onDestroyView();

        mHandler.removeCallbacksAndMessages(null);
        mAdditionButtonsHandler.removeCallbacksAndMessages(null);
        mCodeTimerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Close and back both go through here, and a request is ignored while a dialog is open. From
     * the start panel the screen closes, and from the mail panel's first step it returns to the
     * start panel. From a deeper step it asks for confirmation with a question that fits the flow.
     * Yes returns to the start panel, or closes the screen when it was opened for a password
     * change; No only closes the dialog.
     */
    private void hideAuthRequest()
    {
        // На всякий пожарный с диалогом
        if(((DialogFragment)mContext.GetUI(DialogFragment.class)).isShow())
            return;

        hideKeyboard();

        if((mState == eState.MAIN) || (mState == eState.NONE)) // Если мы на главном окне
        {
            setupState(eState.NONE);
        }
        else // Если мы на другом окне
        {
            if(mEmailState == eEmailState.MAIN) // На главное окно почты
            {
                setupState(eState.MAIN);
            }
            else // На любое под-окно почты, кроме главного
            {
                // A subtype not listed below, such as NONE, leaves the question empty.
                String msg = "";

                if (mEmailState == eEmailState.AUTH) // Обычное окно авторизации
                    msg = "Вы хотите отменить авторизацию?";
                else if ((mEmailState == eEmailState.REGISTER) || (mEmailState == eEmailState.REGISTER_CODE)) // Регистрация
                    msg = "Вы хотите отменить регистрацию?";
                else if ((mEmailState == eEmailState.RECOVERY) || (mEmailState == eEmailState.RECOVERY_CODE) ||
                        (mEmailState == eEmailState.RECOVERY_NEW_PASS)) // Восстановление
                    msg = "Вы хотите отменить восстановление пароля?";
                else if ((mEmailState == eEmailState.CHANGEPASS_OLD) || (mEmailState == eEmailState.CHANGEPASS_NEW)) // Смена пароля
                    msg = "Вы хотите отменить смену пароля?";

                ((DialogFragment)mContext.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_question,
                        msg, "Да", "Нет", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();

                                // Сменяем пароль
                                if((mStartEmailState == eEmailState.CHANGEPASS_OLD) || (mStartEmailState == eEmailState.CHANGEPASS_NEW))
                                    setupState(eState.NONE);
                                else
                                    setupState(eState.MAIN);
                            }
                        }, new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();
                            }
                        });
            }
        }
    }

    /**
     * Entrance: the close and FAQ buttons drop in from one screen height above, and the bottom bar
     * rises from one screen height below, each over 300 ms. Then the start state and subtype are
     * applied, and the root's fade-in animator is returned to the base class.
     */
    @Override
    protected ViewPropertyAnimator transactionShow()
    {
        mHandler.removeCallbacksAndMessages(null);

        // Текущий размер окна
        Display tDisplay = mContext.getWindowManager().getDefaultDisplay();
        Point tSize = new Point();
        tDisplay.getSize(tSize);

        // мои элементы UI
        mBtnClose.clearAnimation();
        // The offset is the full display height, so the buttons start above the visible area
        // whatever their own position.
        mBtnClose.setTranslationY(-tSize.y);
        mBtnClose.animate().setDuration(300).translationY(0).start();

        mBtnFaq.clearAnimation();
        mBtnFaq.setTranslationY(-tSize.y);
        mBtnFaq.animate().setDuration(300).translationY(0).start();

        mBottomLayout.clearAnimation();
        mBottomLayout.setTranslationY(tSize.y);
        mBottomLayout.animate().setDuration(300).translationY(0).start();

        // Устанавливаем стадии
        setupState(mStartState);
        // Applied only now, after the root and its children exist. setupEmailState acts only when
        // the start state is EMAIL.
        setupEmailState(mStartEmailState);

        // Показываем фрагмент
        mView.clearAnimation();
        mView.setAlpha(0);
        mView.setVisibility(View.VISIBLE);
        // The root is made visible at zero alpha first, so the returned animator fades it in from
        // nothing.
        return mView.animate().alpha(1).setDuration(300);
    }

    /**
     * Exit mirrors the entrance: the bars move off by one screen height, the current panel leaves
     * through hideCurrentState, and the root's fade-out animator is returned. mState is not reset
     * here; onCreateView resets it on the next build.
     */
    @Override
    protected ViewPropertyAnimator transactionHide()
    {
        mHandler.removeCallbacksAndMessages(null);

        // Текущий размер окна
        Display tDisplay = mContext.getWindowManager().getDefaultDisplay();
        Point tSize = new Point();
        tDisplay.getSize(tSize);

        // Скрываем UI
        mBtnClose.clearAnimation();
        mBtnClose.setTranslationY(0);
        mBtnClose.animate().setDuration(300).translationY(-tSize.y).start();

        mBtnFaq.clearAnimation();
        mBtnFaq.setTranslationY(0);
        mBtnFaq.animate().setDuration(300).translationY(-tSize.y).start();

        mBottomLayout.clearAnimation();
        mBottomLayout.setTranslationY(0);
        mBottomLayout.animate().setDuration(300).translationY(tSize.y).start();

        // Текущая подстадия
        hideCurrentState();

        // Убираем
        mView.clearAnimation();
        mView.setAlpha(1);
        mView.setVisibility(View.VISIBLE);
        // The root stays VISIBLE while the returned animator fades it out.
        return mView.animate().alpha(0).setDuration(300);
    }

    /**
     * While the screen is shown, back is consumed and handled by hideAuthRequest, so it steps back
     * exactly like the close button.
     */
    @Override
    public boolean onBackPressed()
    {
        if(isShow())
        {
            hideAuthRequest();
            return true;
        }
        return false;
    }

    // интерфейс лаунчера для приёма ответов от фрагментов-браузеров (для соц. сетей)
    private ActivityResultLauncher<Intent> mGoogleResultLauncher = mContext.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                // Registered with the activity as a field initializer, so the launcher exists as
                // soon as the fragment object does. getResult throws ApiException when Google
                // sign-in fails, and that shows an error dialog. On success, the account's ID
                // token is sent as a google request together with the temporary server data.
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                    try
                    {
                        GoogleSignInAccount account = task.getResult(ApiException.class);

                        // Подготовка
                        List<NameValuePair> params = new LinkedList<>();
                        params.add(new BasicNameValuePair("type", "google"));
                        // The reply goes through the same sendRemoteRequest handling as mail
                        // sign-in, so the server's actions and next state apply here too.
                        params.add(new BasicNameValuePair("token", account.getIdToken()));

                        // Дополнительные данные
                        for (Map.Entry<String, String> entry : mSavedDataMap.entrySet())
                        {
                            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                        }

                        sendRemoteRequest(params);
                    }
                    catch (ApiException e)
                    {
                        e.printStackTrace();
                        ((DialogFragment)mContext.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_alert, "Ошибка авторизации через Google!\nПопробуйте ещё раз.", "Понятно", "", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();
                            }
                        }, null);
                    }
                }
            });

    /**
     * Forwarded activity results go to the VK SDK only while the screen is shown and the data is
     * non-null; the SDK's return value tells the caller whether it consumed the result. onLogin
     * sends the VK email and access token as a vk request with the temporary data, and
     * onLoginFailed shows an error dialog.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(isShow() && (data != null))
            return VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback()
            {
                @Override
                public void onLogin(VKAccessToken vkAccessToken)
                {
                    // Подготовка
                    List<NameValuePair> params = new LinkedList<>();
                    params.add(new BasicNameValuePair("type", "vk"));
                    params.add(new BasicNameValuePair("email", vkAccessToken.getEmail()));
                    params.add(new BasicNameValuePair("token", vkAccessToken.getAccessToken()));

                    // Дополнительные данные
                    for (Map.Entry<String, String> entry : mSavedDataMap.entrySet())
                    {
                        params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }

                    sendRemoteRequest(params);
                }

                @Override
                public void onLoginFailed(int i)
                {
                    ((DialogFragment)mContext.GetUI(DialogFragment.class)).showDialog(R.drawable.ic_launcher_alert, "Ошибка авторизации через VK!\nПопробуйте ещё раз.", "Понятно", "", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ((DialogFragment)mContext.GetUI(DialogFragment.class)).closeDialog();
                        }
                    }, null);
                }
            });
        // Results that arrive while the screen is hidden or without data are reported as not
        // handled.
        return false;
    }

    @Override
    public boolean isModal()
    {
        return true;
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */

    // Внутреннее состояние UI
    enum eState
    {
        /**
         * NONE makes setupState close the screen, and MAIN and EMAIL name the two panels. The
         * server's next_type is upper-cased and matched against these names.
         */
        NONE,
        MAIN,
        EMAIL
    }

    // Внутреннее состояние почты
    enum eEmailState
    {
        /**
         * Names go out in lower case as the subtype parameter, and next_subtype values from the
         * server are matched back by name, so the constant names are part of the request format.
         */
        NONE,
        MAIN, // Ввод почты
        AUTH, // Ввод пароля для авторизации
        REGISTER, // Ввод пароля для регистрации
        REGISTER_CODE, // Ввод кода на почту для регистрации
        RECOVERY, // Восстановление пароля ввод почты
        RECOVERY_CODE, // Восстановление пароля код
        RECOVERY_NEW_PASS, // Восстановление пароля ввод нового
        CHANGEPASS_OLD, // Смена пароля старый ввод
        CHANGEPASS_NEW // Смена пароля смена
    }

    // Поля ввода внутри стадии
    enum eInput
    {
        /**
         * Selects which field's five views setInputType works on.
         */
        EMAIL,
        PASS,
        PASS_REPEAT,
        CODE
    }

    // Тип ввода данных
    enum eInputType
    {
        /**
         * The three looks setInputType can give a field.
         */
        NORMAL,
        ERROR,
        BLOCKED
    }

    // Тип действий с сервера
    enum eAction
    {
        /**
         * Matched by the upper-cased type of each reply action; any other name ends reply handling
         * through the catch in sendRemoteRequest.
         */
        RESEND_TIME, // Надо установить секунды до перезапроса
        CLEAR_TEMP_DATA, // Надо очистить временные данные
        SAVE_TEMP_DATA, // Надо сохранить временные данные в локальные переменные
        SAVE_AUTH, // Надо сохранить этого игрока и выйти из авторизации
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */

    /* Слушатель на изменение текста, чтобы убрать красные поля :) */
    private class LocalWatcher implements TextWatcher
    {
        /**
         * Which field this watcher resets.
         */
        final eInput mInput;

        public LocalWatcher(eInput input)
        {
            mInput = input;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Any text change puts the field back to NORMAL with animation, so a server error
            // clears as soon as the user edits. This includes setText calls, such as when
            // setInputType empties the field.
            setInputType(mInput, eInputType.NORMAL, false, null);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }
}
