/*
 * Declares an empty final class with no members and no behavior.
 */
package com.jalnomex.beachbackgroundphotoeditor;

public final class Placeholder {
}
