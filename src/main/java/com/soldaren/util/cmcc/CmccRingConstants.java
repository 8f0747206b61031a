/*
 * Declares an empty constants class with no members.
 */
package com.soldaren.util.cmcc;

public class CmccRingConstants {
}
