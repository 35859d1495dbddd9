/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package com.baidu.duersdk.statistics.http.response;

public class StatisticsResponse {
}
