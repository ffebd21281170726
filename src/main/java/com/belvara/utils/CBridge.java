/*
 * Exposes seven string values from the native library through one shared instance. The static
 * block loads the library when the class first initializes, so a load failure makes every later
 * use of the class fail.
 */
package com.belvara.utils;

public class CBridge
{
  private static final CBridge instance = new CBridge();

  static
  {
    System.loadLibrary("belvara");
  }

  private CBridge()
  {
  }

  public static CBridge getInstance()
  {
    return instance;
  }

  public native String getVar1();

  public native String getVar2();

  public native String getVar3();

  public native String getVar4();

  public native String getVar5();

  public native String getVar6();

  public native String getVar7();
}
