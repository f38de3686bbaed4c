/*
 * An empty public class with no fields or methods.
 */
package com.drarolix.mijnlieff;

public class AW_CTOCPrime31Plugin 
{
}
