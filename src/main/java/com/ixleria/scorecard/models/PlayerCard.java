/*
 * A Card subtype that adds no fields or behavior of its own.
 */
package com.ixleria.scorecard.models;

public class PlayerCard extends Card {
}
