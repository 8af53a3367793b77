package com.amazon.geo.client.maps.versions;

import android.text.TextUtils;

import com.amazon.client.framework.acf.VersionInfo;
import com.amazon.geo.client.maps.util.MapsLog;
import com.amazon.geo.client.maps.versions.model.Manifest;
import com.amazon.geo.client.maps.versions.model.UpdateRule;

import java.util.List;

/**
 * This class implements the algorithm for determining the version compliance of the current build.
 */
public class AppVersionInspector {

  private static final String TAG = MapsLog.getTag(AppVersionInspector.class);

  private String mProduct = null;

  /** The major version digit of the current version */
  private String mMajor = null;

  /** The minor version digit of the current version */
  private String mMinor = null;

  /**
   * The numeric version code of the current version.
   * A value of 0 indicates bad data in the version info
   */
  private int mCode = 0;

  /**
   * The name must have exactly five dot-separated parts. Only the first (major), second (minor)
   * and fifth (numeric code) are used. For example, "3.1.0.0.1234" gives major "3", minor "1" and
   * code 1234. Any other shape leaves the fields null and 0.
   */
  public AppVersionInspector(VersionInfo versionInfo, int product) {
    // The product is kept as a string so it can be compared with the string product field of a
    // rule.
    mProduct = Integer.toString(product);

    final String name = versionInfo.getName();

    // If there is no name to parse, just use the default values
    if (TextUtils.isEmpty(name)) {
      return;
    }

    final String[] parts = name.split("\\.");
    if (parts.length == 5) {
      mMajor = parts[0];
      mMinor = parts[1];
      try {
        mCode = Integer.parseInt(parts[4]);
      } catch (NumberFormatException e) {
        MapsLog.error(TAG, "Invalid version code format: " + parts[4], e);
      }
    } else {
      MapsLog.error(TAG, "Invalid version name format, expected 5 parts: " + name);
    }
  }

  /**
   * Enum that defines possible states of update status for the application
   */
  public enum AppVersionStatus {
    GOOD,
    UPDATE_REQUIRED,
    END_OF_LIFE
  }

  /**
   * Checks if current app version is in compliance with the given set of {@link UpdateRule}s
   */
  public AppVersionStatus checkAppVersionStatus(Manifest manifest) {
    // A code of 0 means the name was missing or unparseable. Such builds are always reported GOOD,
    // whatever the manifest says.
    if (mCode == 0) {
      return AppVersionStatus.GOOD;
    }

    final List<UpdateRule> rules = manifest.getAppUpdateRules();

    // algorithm overview: loop through all the rules and find the most severe outcome
    // up until an end-of-life is found
    AppVersionStatus best = AppVersionStatus.GOOD;

    if (rules == null) {
      return best;
    }

    // Rule order matters only for END_OF_LIFE, because the first one returns at once.
    // UPDATE_REQUIRED is remembered while the loop keeps looking for a later end-of-life rule. An
    // empty list gives GOOD.
    for (UpdateRule rule : rules) {
      switch (checkRule(rule)) {
        case GOOD:
          break;
        case UPDATE_REQUIRED:
          best = AppVersionStatus.UPDATE_REQUIRED;
          continue;
        case END_OF_LIFE:
          return AppVersionStatus.END_OF_LIFE;
      }
    }

    return best;
  }

  /**
   * A rule applies only if product, major and minor all match; a null or "*" field matches
   * anything. A rule that does not apply yields GOOD.
   */
  AppVersionStatus checkRule(UpdateRule rule) {
    // initial filtering by the product, major, and minor values
    if (majorMatches(rule) && minorMatches(rule) && productMatches(rule)) {
      if (codeMatches(rule)) {
        if (rule.getEndOfLife()) {
          return AppVersionStatus.END_OF_LIFE;
        } else {
          return AppVersionStatus.UPDATE_REQUIRED;
        }
      }
    }

    return AppVersionStatus.GOOD;
  }

  private boolean majorMatches(UpdateRule rule) {
    return rule.getMajor() == null || rule.getMajor().equals("*") || rule.getMajor().equals(mMajor);
  }

  private boolean minorMatches(UpdateRule rule) {
    return rule.getMinor() == null || rule.getMinor().equals("*") || rule.getMinor().equals(mMinor);
  }

  private boolean productMatches(UpdateRule rule) {
    return rule.getProduct() == null || rule.getProduct().equals("*")
        || rule.getProduct().equals(mProduct);
  }

  /**
   * Only the "=" and "<" operators are recognised; any other value, including null, never matches.
   * For example, rule "<" with code 500 matches code 499 but not 500.
   */
  private boolean codeMatches(UpdateRule rule) {
    if ("=".equals(rule.getRule()) && mCode == rule.getCode()
        || "<".equals(rule.getRule()) && mCode < rule.getCode()) {
      return true;
    }

    return false;
  }
}
