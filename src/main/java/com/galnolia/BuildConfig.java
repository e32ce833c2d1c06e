package com.galnolia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.shopone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ATC";
  public static final int VERSION_CODE = 30703;
  public static final String VERSION_NAME = "3.7.3";
  public static final String CARD_SIGNUP_URL = "/promotions/credit-card";
  public static final String ATC_URL = "https://www.shop-one.example";
  public static final String CARD_URL = "https://consumercenter.mysynchrony.com/consumercenter/welcomeAction.do?subActionID=1000&RETURN_URL=https://www.mysynchrony.com/";
  public static final String DTC_URL = "https://www.shop-two.example";
  public static final String DT_WEBSITE_GRAPH = "https://www.shop-two.example/webapi/shoptwo.graph";
  public static final String WAITLIST_API_URL = "https://waitlist-server.shop-two.example/graphql";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String ENVIRONMENT = "prod";
  public static final String GA_ENVIRONMENT = "prod";
  public static final String GA_ACCOUNT = "shoptwo";
  public static final String GA_PROFILE = "mobileapp";
  public static final String TRACKING_PROJECT_ID = "YOUR_TRACKING_PROJECT_ID";
}
