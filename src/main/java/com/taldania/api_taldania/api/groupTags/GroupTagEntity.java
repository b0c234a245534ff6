/*
 * Declares an empty class in the groupTags package that has no members.
 */
package com.taldania.api_taldania.api.groupTags;

public class GroupTagEntity {
}
