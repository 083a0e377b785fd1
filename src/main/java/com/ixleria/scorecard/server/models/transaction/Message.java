/*
 * Empty common base type shared by RequestPayload and ServerResponse.
 */
package com.ixleria.scorecard.server.models.transaction;

public class Message {

}
