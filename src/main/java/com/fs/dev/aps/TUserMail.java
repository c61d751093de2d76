/*
 * Carries two counters, mails and assignments, both starting at 0.
 */
package com.fs.dev.aps;

import java.io.Serializable;

public class TUserMail implements Serializable {
  public int mails = 0;
  public int assignments = 0;
}
