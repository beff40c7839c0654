package com.jalsario.betSaveSuite;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdView;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;

// Fragment of the multiples screen: holds its view, adapter and state fields.
public class MultiplesFragment extends Fragment {

    private AdView adViewUp;

    private TextView tvMultiples;

    private LinearLayout linearResult;

    private MaterialCheckBox standard1, standard2, standard3, standard4, standard5, standard6;

    private AppCompatCheckBox chk2, chk3, chk4, chk5, chk6, chk7, chk8, chk9, chk10, chk11, chk12, chk13;

    private EditText cost2, cost3, cost4, cost5, cost6, cost7, cost8, cost9, cost10, cost11, cost12, cost13;

    private EditText profit;

    private AppCompatSpinner event1Spinner, event2Spinner, event3Spinner, event4Spinner, event5Spinner, event6Spinner, event7Spinner,
            event8Spinner, event9Spinner, event10Spinner, event11Spinner, event12Spinner, event13Spinner, selectionsSpinner;

    private EditText event1Odds, event2Odds, event3Odds, event4Odds, event5Odds, event6Odds, event7Odds, event8Odds,
            event9Odds, event10Odds, event11Odds, event12Odds, event13Odds;

    private Animation slideOut;

    /**
     * Final, so this list object stays the same for the fragment's whole life; changing it means
     * editing its contents, not assigning a new list.
     */
    private final ArrayList<String> selections = new ArrayList<>();

    /**
     * Same rule as selections: the reference is fixed, and only the entries can change.
     */
    private final ArrayList<String> outcomes = new ArrayList<>();

    private ArrayAdapter<String> selectionsSpinnerAdapter, outcomeSpinnerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragment requires this super call; leaving it out makes the framework throw at runtime.
        super.onCreate(savedInstanceState);

    }

}
