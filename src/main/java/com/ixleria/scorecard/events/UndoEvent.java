/*
 * Declares an empty class whose instances carry no data or state.
 */
package com.ixleria.scorecard.events;

public class UndoEvent {}
