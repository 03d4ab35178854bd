/*
 * A serializable list of APMAction items that adds no behavior to ArrayList.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

public class APMActions extends ArrayList<APMAction> implements Serializable
{
    private static final long serialVersionUID = 1L;
}
