/*
 * Carries no data; receiving one makes the detail page hide its mask and restart the mask timer.
 */
package com.obmeria.moviehunter.ui.detail;

public class RefreshEvent {}
