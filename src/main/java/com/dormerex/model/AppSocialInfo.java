/*
 * Holds four social values for an app (bury, check-in and dig counts plus a TaplerUser mayor) as a
 * plain bean with final getters and setters and no other logic.
 */
package com.dormerex.model;

public class AppSocialInfo {

  private int mBuries;
  private int mCheckIns;
  private int mDigs;
  private TaplerUser mMayor;

  public final int getCheckIns() {
    return mCheckIns;
  }

  public final void setCheckIns(int checkIns) {
    mCheckIns = checkIns;
  }

  public final int getDigs() {
    return mDigs;
  }

  public final void setDigs(int digs) {
    mDigs = digs;
  }

  public final int getBuries() {
    return mBuries;
  }

  public final void setBuries(int buries) {
    mBuries = buries;
  }

  public final TaplerUser getMayor() {
    return mMayor;
  }

  public final void setMayor(TaplerUser mayor) {
    mMayor = mayor;
  }

}
