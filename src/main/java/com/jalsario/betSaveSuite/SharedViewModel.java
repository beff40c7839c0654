/*
 * Holds a list of Bet objects in LiveData so that screens sharing this ViewModel can publish an
 * updated list and observe the latest one.
 */
package com.jalsario.betSaveSuite;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class SharedViewModel extends ViewModel {
    private final MutableLiveData<ArrayList<Bet>> updatedBets = new MutableLiveData<>();

    public void updateBets(ArrayList<Bet> bets) {
        updatedBets.setValue(bets);
    }

    public LiveData<ArrayList<Bet>> getUpdatedBets() {
        return updatedBets;
    }
}
