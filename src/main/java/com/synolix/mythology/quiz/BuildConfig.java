package com.synolix.mythology.quiz;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.crime.movies.trivia.quiz1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comCrimeMoviesTriviaQuiz1";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "3.0";
}
