/* SKELETON */
package com.miterix.TelescopeBx72;
import androidx.appcompat.app.AppCompatActivity;
public class PhotoViewActivity extends AppCompatActivity {}
