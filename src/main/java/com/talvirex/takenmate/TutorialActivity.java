package com.talvirex.takenmate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.takenmatellc.takenmate.R;

/**
 * A few pages about the app. Its end opens LoginActivity with "login_tutorial"; outside the menu
 * ("tutorial_menu") the last page also offers "login_tutorial_phone" for the phone sign-in.
 */
public class TutorialActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int[] PAGES = {R.string.screen_tutorial_page1, R.string.screen_tutorial_page2, R.string.screen_tutorial_page3};

    boolean fromMenu;
    ViewPager pager;
    Button nextButton;
    Button phoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_pages);
        setTitle(getResources().getString(R.string.tutorial));
        fromMenu = getIntent().getBooleanExtra("tutorial_menu", false);

        pager = (ViewPager) findViewById(R.id.tutorialPager);
        nextButton = (Button) findViewById(R.id.btnTutorialNext);
        phoneButton = (Button) findViewById(R.id.btnTutorialPhone);
        nextButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(TutorialActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setPadding(48, 48, 48, 48);
                page.setTextSize(20);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        updateButtons();
    }

    private boolean isLastPage() {
        return pager.getCurrentItem() == PAGES.length - 1;
    }

    private void updateButtons() {
        nextButton.setText(isLastPage() ? R.string.screen_tutorial_done : R.string.screen_tutorial_next);
        phoneButton.setVisibility(isLastPage() && !fromMenu ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTutorialNext) {
            if (!isLastPage()) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                openLogin("login_tutorial");
            }
        } else if (v.getId() == R.id.btnTutorialPhone) {
            openLogin("login_tutorial_phone");
        }
    }

    private void openLogin(String extra) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(extra, true);
        startActivity(intent);
        finish();
    }
}
