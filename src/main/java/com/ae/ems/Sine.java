/*
 * Data holder for sampled amplitude values and their interval.
 */
package com.ae.ems;

import lombok.Data;

@Data
public class Sine {
    double[] amplitude;
    double interval;
}
