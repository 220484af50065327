/*
 * Opens the courier's accounts page from the web backend in a WebView with JavaScript on,
 * addressed by the courier's id. When no courier is stored, it shows the PIN screen instead and
 * leaves the WebView empty.
 */
package co.zalnonia.mensajerosapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import co.zalnonia.mensajerosapp.R;
import co.zalnonia.mensajerosapp.util.DataRepository;

public class FragmentCuentas extends BaseFragment {

    private View rootView;
    private LayoutInflater mLayoutInflater;
    private WebView webView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater mLayoutInflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = mLayoutInflater.inflate(R.layout.fragment_cuentas, container, false);
        this.mLayoutInflater = mLayoutInflater;
        if (DataRepository.getInstance().getMensajero()!=null) {
            webView = rootView.findViewById(R.id.webViewCuentas);
            // A plain WebViewClient keeps links opening inside this WebView instead of handing
            // them to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // For courier id 7 the address ends in "backend/web/site/cuentas/7", after the base
            // taken from the mensajeros.web.url system property or its default.
            webView.loadUrl(System.getProperty("mensajeros.web.url", "https://control.app-backend.example/") + "backend/web/site/cuentas/" + DataRepository.getInstance().getMensajero().getId());
        }else{
            mFragmentInterface.showPinScreen();
        }
        return rootView;
    }
}
