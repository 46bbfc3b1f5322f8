/*
 * Holds one installed app by name and package with two mutable flags, state and userEdited. It
 * gives the app value semantics over all four fields.
 */
package evbetra.app.speakerlouder90.model;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledApp {
  private final String appName;
  private final String packageName;
  private boolean state;
  private boolean userEdited;

  /**
   * Both names must be non-null; the checks throw otherwise.
   */
  public InstalledApp(String appName, String packageName, boolean state, boolean userEdited) {
    Intrinsics.checkNotNullParameter(appName, "appName");
    Intrinsics.checkNotNullParameter(packageName, "packageName");
    this.appName = appName;
    this.packageName = packageName;
    this.state = state;
    this.userEdited = userEdited;
  }

  public final String getAppName() {
    return appName;
  }

  public final String getPackageName() {
    return packageName;
  }

  public final boolean getState() {
    return state;
  }

  public final boolean isUserEdited() {
    return userEdited;
  }

  public final void setState(boolean data) {
    this.state = data;
  }

  /**
   * Two apps are equal only if name, package and both flags match, so calling setState or
   * setUserEdited changes equality. An app changed while held in a hash set, or used as a map key,
   * can no longer be found there.
   */
  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof InstalledApp) {
        InstalledApp app = (InstalledApp)other;
        if (Intrinsics.areEqual(this.appName, app.appName) && Intrinsics.areEqual(this.packageName, app.packageName) && this.state == app.state && this.userEdited == app.userEdited) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  public final void setUserEdited(boolean data) {
    this.userEdited = data;
  }

  @Override
  public int hashCode() {
    // Combines the fields in the order name, package, state, userEdited with multiplier 31. Each
    // flag adds 1 when true, so two apps that differ only in userEdited have hash codes that
    // differ by exactly 1.
    int result = this.appName != null ? this.appName.hashCode() : 0;
    result = (result * 31 + (this.packageName != null ? this.packageName.hashCode() : 0)) * 31;
    result = (result + (this.state ? 1 : 0)) * 31;
    return result + (this.userEdited ? 1 : 0);
  }

  @Override
  public String toString() {
    return "InstalledApps(appName=" + this.appName + ", packageName=" + this.packageName + ", state=" + this.state + ", isUserEdited=" + this.userEdited + ")";
  }
}
