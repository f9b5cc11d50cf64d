/*
 * Declares an empty final class with no constants or members.
 */
package com.calvirel.hemotagpatient;

public final class AppConstants {
}
