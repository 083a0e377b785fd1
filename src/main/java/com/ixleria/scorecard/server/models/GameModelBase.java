/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.ixleria.scorecard.server.models;

public abstract class GameModelBase {
}
