package com.belvara.framework.model.bean;

/**
 * Reply data of the calls whose answer carries nothing but a message; an HTML reply is kept here
 * as its text.
 */
public class OnlyMessageBean {
  private String message;

  public void setMessage(String message) {
    this.message = message;
  }
}
