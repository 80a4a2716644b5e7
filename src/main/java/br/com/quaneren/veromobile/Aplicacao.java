/*
 * Declares the application class, which adds nothing to Application.
 */
package br.com.quaneren.veromobile;

import android.app.Application;

public class Aplicacao extends Application {
}
