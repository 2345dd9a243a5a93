/*
 * Final class declaring no constants or other members.
 */
package com.bradevik.syj.download.util;

public final class Constants {
}
