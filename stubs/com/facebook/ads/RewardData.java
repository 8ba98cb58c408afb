package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's RewardData (not served): the user and the reward that a
 * server-side reward is given for.
 */
public class RewardData {

    private final String mUserID;

    private final String mCurrency;

    public RewardData(String userID, String currency) {
        mUserID = userID;
        mCurrency = currency;
    }

    @Override
    public String toString() {
        return "RewardData{userID=" + mUserID + ", currency=" + mCurrency + "}";
    }
}
