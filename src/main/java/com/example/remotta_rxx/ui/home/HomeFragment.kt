/*
 * Shows a one-time disclaimer dialog and then builds the home screen. onCreate reads a boolean
 * flag from the private "AppPrefs" preferences and, while it is false, shows a non-cancelable HTML
 * dialog. Its positive button gets a DisclaimerAcceptListener built from those preferences and
 * this fragment. onCreateView then inflates the layout and checks that two child views exist. It
 * wraps the text view in a GalleryBinding and feeds it from HomeViewModel's text LiveData. The
 * binding lives only between onCreateView and onDestroyView.
 */
package com.example.remotta_rxx.ui.home

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.home.DisclaimerAcceptListener
import app.home.HomeViewModel
import databinding.GalleryBinding
import wifi.config.ConfigDialogListener

class HomeFragment : Fragment() {


    /**
     * Reuses GalleryBinding, so its textGallery property refers to this screen's text view, not
     * the gallery's.
     */
    private var _binding: GalleryBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = requireActivity().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // The flag defaults to false, so when no value is stored, as on a first launch, the dialog
        // is shown. It is shown again on every onCreate until the stored flag is true.
        val isDisclaimerAccepted = prefs.getBoolean("disclaimerAccepted", false)

        if (!isDisclaimerAccepted) {
            val disclaimerText = "Genel Sorumluluklar:<br><br>" +
                "Kullanıcı, uygulamanın kullanılacağı ortamda; yangın, sel, su baskını, elektrik kaçağı, kısa devre, elektrik çarpması, doğal afetler, insan kaynaklı sabotaj veya benzeri tüm risklere karşı önceden ve periyodik olarak gerekli güvenlik önlemlerini alma, acil durum prosedürlerini oluşturma ve yerel yönetmeliklere uygunluğu sağlama yükümlülüğünü kabul eder. Bu önlemlerin eksikliğinden kaynaklanan tüm sonuçlardan yalnızca kullanıcı sorumludur.<br><br>" +
                "Sorumluluk Kapsamı ve Sınırlamalar:<br><br>" +
                "Acme Firması, aşağıdaki (ancak bunlarla sınırlı olmayan) durumlardan kaynaklanan doğrudan, dolaylı, özel, arızi, cezai veya sonuçsal zararlardan (veri kaybı, iş kesintisi, finansal kayıp, itibar zedelenmesi vb.) kesinlikle sorumlu tutulamaz: Uygulamanın yetkisiz erişim, kötüye kullanım, hatalı yapılandırma veya teknik bilgi eksikliği ile kullanımı, Yazılım/donanım uyumsuzlukları, enerji kesintileri, siber saldırılar , internet bağlantısındaki problemler veya üçüncü taraf sistemlerle entegrasyon hataları,Kullanıcının bakım, güncelleme veya güvenlik yamalarını ihmal etmesi,Uygulama kaynaklı olmayan fiziksel hasarlar veya üçüncü şahısların müdahaleleri,Doğal afetler, savaş, terör eylemleri veya devlet düzenlemeleri gibi mücbir sebepler.<br><br>" +
                "Garanti ve Hizmet Reddi:<br><br>" +
                "Uygulama, herhangi bir örtülü veya açık garanti (ticari elverişlilik, belirli bir amaca uygunluk vb.) olmaksızın “olduğu gibi” sunulmaktadır. Acme Firması, hizmetlerin kesintisiz, güvenli veya hatasız olacağını taahhüt etmez.<br><br>" +
                "Tazminat Yükümlülüğü:<br><br>" +
                "Kullanıcı, uygulama kullanımından doğan ve üçüncü şahıslarca açılacak tüm dava, tazminat talebi veya hukuki yükümlülüklerden Acme Firması’nı masrafsız olarak korumayı ve tazmin etmeyi kabul eder.<br><br>" +
                "Güncelleme ve Değişiklik Hakkı:<br><br>" +
                "Acme Firması, önceden bildirimde bulunmaksızın uygulama fonksiyonlarını, kullanım şartlarını veya bu metni değiştirme hakkını saklı tutar.<br><br>" +
                "Hukuki Uyumluluk ve Yetki:<br><br>" +
                "Bu metin, Türkiye Cumhuriyeti mevzuatına tabidir. İhtilaflarda Gaziantep Mahkemeleri yetkilidir. Metnin herhangi bir maddesi geçersiz sayılsa bile diğer hükümler geçerliliğini korur.<br><br>" +
                "Son Kullanıcı Onayı:<br><br>" +
                "Uygulamayı indiren, yükleyen veya aktif olarak kullanan her kullanıcı; bu şartları okuduğunu, anladığını ve kayıtsız şartsız kabul ettiğini beyan eder. Şartları kabul etmeyenlerin uygulamayı derhal kullanmayı bırakması zorunludur.<br><br>" +
                "İletişim:<br><br>" +
                "Sorularınız için [bilgi@acme.example ] adreslerinden bize ulaşabilirsiniz.<br><br>"
            // Html.fromHtml turns each <br> tag into a line break, so the sections appear as
            // separate paragraphs.
            val styledHtml = Html.fromHtml(disclaimerText)
            // setCancelable(false) means a back press or a tap outside does not dismiss the
            // dialog, which leaves only the two buttons to close it.
            AlertDialog.Builder(requireContext())
                .setTitle("SORUMLULUK REDDİ VE UYARI METNİ")
                .setMessage(styledHtml)
                .setPositiveButton("Kabul Ediyorum", DisclaimerAcceptListener(prefs,this))
                .setNegativeButton("Hayır", ConfigDialogListener(this, 1))
                .setCancelable(false)
                .create()
                .show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val homeViewModel =
            ViewModelProvider(this).get(HomeViewModel::class.java)

        val view = inflater.inflate(2131492914, container, false)
        // The image must be present too, though the binding keeps only the text view
        var missingId = 2131296511
        // missingId records which lookup failed. It starts at the image ID and switches to the
        // text ID only once the image is found. For example, an image that is present with a text
        // view that is absent reports the second ID.
        if (ViewBindings.findChildViewById<ImageView>(view, 2131296511) != null) {
            missingId = 2131296793
            val textHome = ViewBindings.findChildViewById<TextView>(view, 2131296793)
            if (textHome != null) {
                // The cast assumes the inflated root is a ConstraintLayout; any other root type
                // throws ClassCastException here.
                _binding = GalleryBinding(view as ConstraintLayout, textHome)
                val root: View = binding.root

                val textView: TextView = binding.textGallery
                // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and
                // never touch a stale text view.
                homeViewModel.text.observe(viewLifecycleOwner) {
                    textView.text = it
                }
                return root
            }
        }
        // Reached only when either view is missing; the message names the resource of whichever
        // lookup failed.
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
