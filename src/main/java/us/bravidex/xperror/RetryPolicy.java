/*
 * Lists three retry policy constants: incremental, exponential and none.
 */
package us.bravidex.xperror;

public enum RetryPolicy {

  INCREMENTAL,
  EXPONENTIAL,

  NONE
}
