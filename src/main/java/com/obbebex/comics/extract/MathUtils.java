package com.obbebex.comics.extract;

public final class MathUtils {
  /**
   * Limits value to [-limit, limit]. For example, clamp(7, 5) is 5 and clamp(-7, 5) is -5.
   */
  public static float clamp(float value, float limit) {
    return Math.min(limit, Math.max(-limit, value));
  }
}
