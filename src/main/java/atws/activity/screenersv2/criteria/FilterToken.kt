package atws.activity.screenersv2.criteria

/** The identity of one filter of the criteria list, made once when the list is built. */
data class FilterToken(val id: String, val filterId: String)
