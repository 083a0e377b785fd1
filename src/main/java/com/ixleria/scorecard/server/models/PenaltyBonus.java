/*
 * A signed adjustment with a label that PlayerScore adds to a total after the multiplier is
 * applied. It is parcelled as the value and then the label, and read back in that same order.
 * toString renders a label "Late" with value -5 as "Late (-5)" and with value 3 as "Late (+3)".
 */
package com.ixleria.scorecard.server.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PenaltyBonus implements Parcelable{

    /**
     * The placeholders are filled with the label, then the sign, then the number.
     */
    private static String PENALTY_BONUS_FORMAT = "%s (%s%s)";

    public static final Creator<PenaltyBonus> CREATOR = new Creator<PenaltyBonus>() {
        @Override
        public PenaltyBonus createFromParcel(Parcel in) {
            return new PenaltyBonus(in);
        }

        @Override
        public PenaltyBonus[] newArray(int size) {
            return new PenaltyBonus[size];
        }
    };

    private int value;
    private String label;

    public PenaltyBonus(){

    }

    public PenaltyBonus(int value,String label){
        this.value = value;
        this.label = label;
    }

    protected PenaltyBonus(Parcel in) {
        value = in.readInt();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Matches on both value and label; because the parameter type is PenaltyBonus, a call made
     * through an Object reference uses Object.equals instead. Neither obj nor this label may be
     * null.
     */
    public boolean equals(PenaltyBonus obj){
        return value == obj.getValue() && label.equals(obj.getLabel());
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString(){
        // Zero and positive values get "+"; a negative value already prints with its own minus
        // sign.
        String sign = value < 0 ? "" : "+";
        return String.format(PENALTY_BONUS_FORMAT,this.label,sign,this.value);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeString(label);
    }
}
